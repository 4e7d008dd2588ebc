/*
 * Checks that two VideoFrames with different bytes, index and timestamp, but the same size and
 * orientation, are equal and hash alike, while a different orientation makes them unequal.
 */
package io.gallero.tools.mediafpsplayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class VideoFrameTest {
    @Test
    fun equalityIgnoresPixelsIndexAndTimestampButNotOrientation() {
        val frame = VideoFrame(ByteArray(6) { 1 }, 2, 2, 90, 0, 0)
        val otherPixels = VideoFrame(ByteArray(6) { 2 }, 2, 2, 90, 1, 50)

        assertEquals(frame, otherPixels)
        assertEquals(frame.hashCode(), otherPixels.hashCode())
        assertNotEquals(frame, frame.copy(imageOrientation = 180))
    }
}
