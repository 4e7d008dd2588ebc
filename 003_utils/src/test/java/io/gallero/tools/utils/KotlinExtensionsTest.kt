/*
 * Checks the logTag, even-number, duration-formatting and timing helpers of
 * io.gallero.tools.utils.
 */
package io.gallero.tools.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class KotlinExtensionsTest {
    @Test
    fun logTagIsTheSimpleNameCutAt23() {
        assertEquals("IllegalMonitorStateExce", IllegalMonitorStateException::class.logTag)
        assertEquals("String", String::class.logTag)
    }

    @Test
    fun evenNumbersIncludingNegatives() {
        assertTrue((-4).isEven())
        assertFalse((-3).isEven())
        // reduceToEven rounds down, so -3 goes to -4, not -2.
        assertEquals(6, 7.reduceToEven())
        assertEquals(-4, (-3).reduceToEven())
        assertEquals(6, 6.reduceToEven())
    }

    @Test
    fun millisToHumanReadable() {
        assertEquals("0s", millisToHumanReadable(0))
        assertEquals("234ms", millisToHumanReadable(234))
        // Once hours appear, zero minutes and seconds are still written; 234 ms on its own is
        // written without a seconds part.
        assertEquals("1h 0m 0s 500ms", millisToHumanReadable(3_600_500))
    }

    @Test
    fun measureMillisTimeCoversTheBlock() {
        assertTrue(measureMillisTime { Thread.sleep(20) } >= 20)
    }
}
