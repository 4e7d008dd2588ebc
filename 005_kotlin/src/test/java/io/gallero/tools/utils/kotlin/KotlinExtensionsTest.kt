/*
 * Checks the helpers in io.gallero.tools.utils.kotlin: non-empty collections, file and directory
 * creation, log names, even numbers, case-insensitive strings and time formatting.
 */
package io.gallero.tools.utils.kotlin

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class KotlinExtensionsTest {
    /**
     * The rule has to be exposed through its getter for JUnit to find it. It gives each test a
     * fresh folder that is deleted afterwards.
     */
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun takeIfNotEmptyRunsTheBlockOnlyOnItems() {
        val items = listOf(1, 2)
        var seen: Collection<Int>? = null
        assertSame(items, items.takeIfNotEmpty { seen = it })
        assertSame(items, seen)
        // An empty collection gives null, and the block would fail the test if it ran.
        assertNull(emptyList<Int>().takeIfNotEmpty { error("called on an empty collection") })
    }

    @Test
    fun ensureFilesAndDirs() {
        val kept = File(temp.root, "a/b/kept.txt").ensureFile()
        kept.writeText("content")
        assertEquals("content", kept.ensureFile().readText())

        // ensureNewFile empties a file that exists, while ensureFile keeps its content; both
        // create missing parent directories.
        assertEquals("", kept.ensureNewFile().readText())
        assertTrue(File(temp.root, "c/d/new.txt").ensureNewFile().isFile)

        val dir = File(temp.root, "e/f").ensureDir()
        File(dir, "old.txt").writeText("old")
        assertTrue(File(dir.ensureDir(), "old.txt").exists())
        // ensureNewDir empties an existing directory, whereas ensureDir leaves old.txt in place.
        assertEquals(0, dir.ensureNewDir().list()!!.size)
        assertTrue(File(temp.root, "g/h").ensureNewDir().isDirectory)
    }

    @Test
    fun logNames() {
        val longName = IllegalMonitorStateException()
        assertEquals("IllegalMonitorStateException", longName.sN)
        assertEquals("IllegalMonitorStateExce", longName.lT)
        assertEquals("Int", 10.lT)
        val anonymous = object {}
        // An anonymous object has no simple name, so sN is null and lT falls back to a fixed text;
        // a null receiver gets a text of its own.
        assertNull(anonymous.sN)
        assertEquals("anonymous-class-logTag", anonymous.lT)
        assertNull(null.sN)
        assertEquals("null-object-logTag", null.lT)
    }

    @Test
    fun evenNumbersIncludingNegatives() {
        assertTrue((-4).isEven())
        assertFalse((-3).isEven())
        assertEquals(6, 7.reduceToEven())
        assertEquals(-4, (-3).reduceToEven())
        assertEquals(6, 6.reduceToEven())
    }

    @Test
    fun strings() {
        assertEquals("Abc", "abc".capitalize())
        assertEquals("", "".capitalize())
        assertEquals("uRL", "URL".decapitalize())
        assertTrue("Hello World" iContains "WORLD")
        assertTrue("Video.MP4" iEndsWith ".mp4")
        assertTrue("abc" iEquals "ABC")
        assertTrue(null iEquals null)
        // A null equals only null; it is not compared as the text "null".
        assertFalse(null iEquals "null")
    }

    @Test
    fun time() {
        assertEquals("0s", millisToHumanReadable(0))
        assertEquals("1m 2s 500ms", millisToHumanReadable(62_500))
        // A zero millisecond part is left out, unlike the zero minutes and seconds before it.
        assertEquals("1h 0m 0s", millisToHumanReadable(3_600_000))
        assertTrue(measureMillisTime { Thread.sleep(20) } >= 20)
    }
}
