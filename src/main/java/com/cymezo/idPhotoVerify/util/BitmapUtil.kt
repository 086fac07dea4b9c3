/*
 * Encodes a bitmap into an in-memory byte array in the given format; quality defaults to 100.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtil {
    fun compressToBytes(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int = 100): ByteArray =
            ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()
}
