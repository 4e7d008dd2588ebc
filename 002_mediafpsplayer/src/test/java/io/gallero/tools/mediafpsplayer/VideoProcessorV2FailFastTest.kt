/*
 * Checks 002's VideoProcessorV2 with the same whole-run check as 001's. It also checks that a
 * failed frame throws on every call instead of being retried or skipped.
 */
package io.gallero.tools.mediafpsplayer

import android.graphics.Color
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 002's VideoProcessorV2, which comes before 001's on this part's classpath. */
@RunWith(RobolectricTestRunner::class)
class VideoProcessorV2FailFastTest {
    private val listener = RecordingListener()

    @Test
    fun extractsEveryFrameAtItsTime() = checkWholeRun { VideoProcessorV2(File(VIDEO_PATH), 20, extractorListener = it) }

    @Test
    fun eachFailureIsThrownWithoutMovingOnUntilTheLimitEndsExtraction() {
        // At 20 fps, frame 1 is asked for at 50 ms, where nothing is registered, so every call for
        // it fails.
        registerVideo(100, 0L to Color.RED, 100L to Color.BLUE)
        VideoProcessorV2(File(VIDEO_PATH), 20, extractorListener = listener).use { processor ->
            processor.nextFrame()
            assertThrows(FrameExtractionException::class.java) { processor.nextFrame() }
            assertEquals("exception Frame extraction failed: got null or timeout.", listener.events.last())
            assertThrows(FrameExtractionException::class.java) { processor.nextFrame() }

            // Two failures reach the limit, so the frame still registered at 100 ms is never
            // reached.
            assertFalse(processor.hasMoreFrames)
        }
        // Frame 1 is started once for each failed call; frame 2 never starts.
        assertEquals(listOf("start 0", "start 1", "start 1"), listener.events.filter { it.startsWith("start") })
        assertTrue(listener.events.last().startsWith("no more frames: No more frames to extract: too many errors"))
    }
}
