/*
 * Runs 001's VideoProcessorV2 through the shared whole-run check and through its error handling,
 * at 20 fps, so a frame is asked for every 50 ms.
 */
package io.gallero.tools.mediafpsplayer

import android.graphics.Color
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoProcessorV2Test {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty event list.
     */
    private val listener = RecordingListener()

    @Test
    fun extractsEveryFrameAtItsTime() = checkWholeRun { VideoProcessorV2(File(VIDEO_PATH), 20, extractorListener = it) }

    @Test
    fun failedFrameIsRetriedOnceThenSkippedUntilTheSecondSkipEndsExtraction() {
        // No frame is registered at 50 or 150 ms. Frame 1 fails, is retried and then skipped, so
        // the next call returns frame 2 at 100 ms. Frame 3 fails twice, and that second skip ends
        // extraction with an exception.
        registerVideo(200, 0L to Color.RED, 100L to Color.BLUE, 200L to Color.GREEN)
        VideoProcessorV2(File(VIDEO_PATH), 20, extractorListener = listener).use { processor ->
            assertEquals(0L, processor.nextFrame().frameTimestamp)
            assertEquals(100L, processor.nextFrame().frameTimestamp)
            assertThrows(FrameExtractionException::class.java) { processor.nextFrame() }
        }
        assertEquals(
            listOf("start 0", "start 1", "start 1", "start 2", "start 3", "start 3"),
            listener.events.filter { it.startsWith("start") }
        )
        assertTrue(listener.events.last().startsWith("no more frames: No more frames to extract: too many errors"))
    }

    @Test
    fun videoWithoutDurationFailsAtConstruction() {
        assertThrows(IllegalStateException::class.java) { VideoProcessorV2(File(VIDEO_PATH), 20) }
    }
}
