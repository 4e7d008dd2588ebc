/*
 * Checks ImageUtils.convertBitmapToYuv against hand-worked NV21 bytes for a solid bitmap and a
 * mixed one.
 */
package io.gallero.tools.utils

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {
    private fun nv21(width: Int, height: Int, vararg pixels: Int): List<Int> {
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return ImageUtils.convertBitmapToYuv(bitmap, width, height).map { it.toInt() and 0xff }
    }

    @Test
    fun convertsRedToNv21() {
        // For red: Y = ((66 * 255 + 128) shr 8) + 16 = 82, V = 112 + 128 = 240, and U = -38 + 128
        // = 90.
        assertEquals(listOf(82, 82, 82, 82, 240, 90), nv21(2, 2, Color.RED, Color.RED, Color.RED, Color.RED))
    }

    @Test
    fun oddWidthGetsAChromaPairForEachStartedBlockFromItsTopLeftPixel() {
        // A 3x2 bitmap has two blocks, the second only one column wide, so four chroma bytes
        // follow the six Y bytes.
        val yuv = nv21(3, 2, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.RED)

        // Y of the six pixels, then V and U of red (block 1) and of blue (block 2).
        assertEquals(listOf(82, 144, 41, 235, 16, 82, 240, 90, 110, 240), yuv)
    }
}
