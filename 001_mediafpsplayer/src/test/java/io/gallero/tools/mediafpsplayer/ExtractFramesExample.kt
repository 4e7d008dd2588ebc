/*
 * Runs VideoProcessorV2 over a video that exists only in Robolectric's MediaMetadataRetriever
 * shadow, and prints every listener callback and every extracted frame. The shadow gets a
 * duration, a rotation and eleven solid 4x4 frames before the processor is built. The processor is
 * handed a listener that only prints. Frames are then pulled with hasMoreFrames and nextFrame
 * inside use, so the processor is closed even if a pull throws.
 */
package io.gallero.tools.mediafpsplayer

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * Example, not a test: extracts every frame of a 1 s video at 10 fps and prints what it gets.
 * Robolectric's MediaMetadataRetriever stands in for the device's decoder.
 *
 * mvn -B -pl 001_mediafpsplayer -am test -Dtest=ExtractFramesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class ExtractFramesExample {
    @Test
    fun extractFrames() {
        val path = "/sdcard/DCIM/example.mp4"
        val fps = 10
        // The device's part: the video's metadata and a 4x4 solid-colour frame every 100 ms (in us).
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        // The rotation comes back as videoOrientation in the init callback and as each frame's
        // imageOrientation.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90")
        // The range includes 1000, so there are eleven frames, one every 100 ms.
        for (timeMs in 0..1000 step 100) {
            // Red rises and green falls with time, so printed frames differ: 0 ms gives rgb(0,
            // 255, 128) and 400 ms gives rgb(100, 155, 128).
            val colour = Color.rgb(timeMs / 4, 255 - timeMs / 4, 128)
            val bitmap = Bitmap.createBitmap(IntArray(16) { colour }, 4, 4, Bitmap.Config.ARGB_8888)
            ShadowMediaMetadataRetriever.addFrame(path, timeMs * 1000L, bitmap)
        }

        val listener = object : FrameExtractorListener {
            override fun onFrameExtractorInit(
                filePath: String,
                totalDuration: Long,
                oneFrameTimeStep: Long,
                totalFrames: Int,
                videoOrientation: Int
            ) = println("init: $filePath, $totalDuration ms, a frame every $oneFrameTimeStep ms, " +
                    "$totalFrames frames, rotation $videoOrientation")

            override fun onFrameExtractionStart(frameIndex: Int, total: Int) = println("start: frame $frameIndex of $total")
            override fun onFrameExtractedDebug(debugFrame: Bitmap) = println("debug: ${debugFrame.width}x${debugFrame.height} bitmap")
            override fun onFrameExtractionEnd(frameIndex: Int, total: Int) = println("end: frame $frameIndex of $total")
            override fun onFrameExtractionException(message: String, cause: Exception?) = println("exception: $message $cause")
            override fun onNoMoreFrames(reason: String) = println("no more frames: $reason")
        }

        VideoProcessorV2(File(path), fps, extractorListener = listener).use { processor ->
            while (processor.hasMoreFrames) {
                val frame = processor.nextFrame()
                // Bytes are signed, so masking with 0xff gives 0..255; a Y of 235 would otherwise
                // print as -21.
                val bytes = frame.frame.map { it.toInt() and 0xff }
                // NV21 puts the whole Y plane first, so the first V and U bytes start at width *
                // height.
                val ySize = frame.width * frame.height
                println("frame ${frame.frameIndex} at ${frame.frameTimestamp} ms: ${frame.width}x${frame.height}, " +
                        "orientation ${frame.imageOrientation}, ${bytes.size} NV21 bytes, " +
                        "Y ${bytes.take(4)}, VU ${bytes.subList(ySize, ySize + 2)}")
            }
        }
    }
}
