package io.gallero.tools.utils

import android.graphics.Bitmap

object ImageUtils {
    /**
     * Converts [width] x [height] pixels of [bitmap] to NV21: the Y plane, then V and U interleaved,
     * one pair per 2x2 block taken from its top-left pixel (BT.601 integer coefficients).
     */
    fun convertBitmapToYuv(bitmap: Bitmap, width: Int, height: Int): ByteArray {
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        // Chroma rounds each side up. For 3x2 this gives 6 Y bytes + 2 * 2 * 1 = 10 bytes.
        val yuv = ByteArray(width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2))
        var uvIndex = width * height
        for (j in 0 until height) {
            for (i in 0 until width) {
                val color = argb[j * width + i]
                val r = (color shr 16) and 0xff
                val g = (color shr 8) and 0xff
                val b = color and 0xff
                // Adding 128 rounds before the shift divides by 256.
                yuv[j * width + i] = clamp(((66 * r + 129 * g + 25 * b + 128) shr 8) + 16)
                // Only even rows and columns write a pair, so a 2x2 block's chroma comes from its
                // top-left pixel alone.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uvIndex++] = clamp(((112 * r - 94 * g - 18 * b + 128) shr 8) + 128)
                    yuv[uvIndex++] = clamp(((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128)
                }
            }
        }
        return yuv
    }

    /**
     * Clamping keeps the values in 0..255, and toByte stores values above 127 as negatives.
     */
    private fun clamp(value: Int): Byte = value.coerceIn(0, 255).toByte()
}
