package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.File

object ImageProcessor {

    /** Decodes a file, sampled down so it is not much larger than width x height. */
    fun decodeBitmap(path: String, width: Int, height: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    fun createThumbnail(width: Int, height: Int, bitmap: Bitmap): Bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height)

    fun scale(width: Int, height: Int, bitmap: Bitmap): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** The cut-out figure (BitmapCache.originalBitmap) standing on the backdrop, width x height. */
    fun compose(width: Int, height: Int, backdrop: Bitmap): Bitmap {
        // Pixel by pixel: the host's (Robolectric's legacy) Canvas draws no scaled or blended bitmap.
        val pixels = IntArray(width * height).also { scale(width, height, backdrop).getPixels(it, 0, width, 0, 0, width, height) }
        BitmapCache.originalBitmap?.let {
            val figure = IntArray(width * height).also { f -> scale(width, height, it).getPixels(f, 0, width, 0, 0, width, height) }
            for (i in pixels.indices) pixels[i] = over(figure[i], pixels[i])
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** The front pixel over the back one, by the front's alpha. */
    private fun over(front: Int, back: Int): Int {
        val a = front ushr 24
        fun mix(shift: Int) = ((front shr shift and 0xFF) * a + (back shr shift and 0xFF) * (255 - a)) / 255 shl shift
        return (back or (a shl 24)) and 0xFF000000.toInt() or mix(16) or mix(8) or mix(0)
    }

    /** Writes the bitmap to file; the file's path, or null when it could not be written. */
    fun saveToFile(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat): String? = try {
        file.outputStream().use { bitmap.compress(format, 100, it) }
        file.path
    } catch (e: Exception) {
        Logger.log(e)
        null
    }
}
