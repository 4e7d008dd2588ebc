package io.gallero.tools.mediafpsplayer

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** Test helpers, shared with 002's tests: a video known to Robolectric's MediaMetadataRetriever. */
const val VIDEO_PATH = "/sdcard/clip.mp4"

/** Registers a video of [durationMs] rotated by 90 degrees, with a solid 2x2 frame at each given ms. */
fun registerVideo(durationMs: Long, vararg colourAtMs: Pair<Long, Int>) {
    ShadowMediaMetadataRetriever.addMetadata(VIDEO_PATH, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
    ShadowMediaMetadataRetriever.addMetadata(VIDEO_PATH, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90")
    for ((ms, colour) in colourAtMs) {
        val bitmap = Bitmap.createBitmap(IntArray(4) { colour }, 2, 2, Bitmap.Config.ARGB_8888)
        // The shadow takes microseconds.
        ShadowMediaMetadataRetriever.addFrame(VIDEO_PATH, ms * 1000, bitmap)
    }
}

/**
 * A whole run of the processor that [open] makes for [VIDEO_PATH]: red, green and blue frames at 0,
 * 50 and 100 ms, extracted at 20 fps, each with its time and NV21 bytes (four Y, then V and U).
 */
fun checkWholeRun(open: (FrameExtractorListener) -> VideoProcessor) {
    val listener = RecordingListener()
    // 100 ms at 20 fps gives a 50 ms step (1000 / 20), so frames are at 0, 50 and 100 ms: 3
    // frames. These are the numbers checked in the init event.
    registerVideo(100, 0L to Color.RED, 50L to Color.GREEN, 100L to Color.BLUE)
    open(listener).use { processor ->
        val frames = mutableListOf<VideoFrame>()
        while (processor.hasMoreFrames) frames += processor.nextFrame()

        assertEquals(listOf(0, 1, 2), frames.map { it.frameIndex })
        assertEquals(listOf(0L, 50L, 100L), frames.map { it.frameTimestamp })
        // These are ImageUtils' BT.601 values. For red, Y = ((66 * 255 + 128) shr 8) + 16 = 82, V
        // = 112 + 128 = 240 and U = -38 + 128 = 90, since shr floors negatives.
        assertEquals(
            listOf(listOf(82, 82, 82, 82, 240, 90), listOf(144, 144, 144, 144, 34, 54), listOf(41, 41, 41, 41, 110, 240)),
            frames.map { frame -> frame.frame.map { it.toInt() and 0xff } }
        )
        assertTrue(frames.all { it.width == 2 && it.height == 2 && it.imageOrientation == 90 })
        // Once the frames run out, nextFrame throws instead of returning.
        assertThrows(IllegalStateException::class.java) { processor.nextFrame() }
    }
    // Init is the first callback, sent before any frame.
    assertEquals("init $VIDEO_PATH 100 50 3 90", listener.events.first())
    assertTrue(listener.events.last().startsWith("no more frames: No more frames to extract: video ended"))
}

/** Records the callbacks that the tests check, in order. */
class RecordingListener : FrameExtractorListener {
    /**
     * Callbacks are kept in call order. Callbacks not overridden here keep the interface's own
     * bodies and are not recorded.
     */
    val events = mutableListOf<String>()

    override fun onFrameExtractorInit(
        filePath: String,
        totalDuration: Long,
        oneFrameTimeStep: Long,
        totalFrames: Int,
        videoOrientation: Int
    ) {
        events += "init $filePath $totalDuration $oneFrameTimeStep $totalFrames $videoOrientation"
    }

    override fun onFrameExtractionStart(frameIndex: Int, total: Int) {
        events += "start $frameIndex"
    }

    override fun onFrameExtractionException(message: String, cause: Exception?) {
        events += "exception $message"
    }

    override fun onNoMoreFrames(reason: String) {
        events += "no more frames: $reason"
    }
}
