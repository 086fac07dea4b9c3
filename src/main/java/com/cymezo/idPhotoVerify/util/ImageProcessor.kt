package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.media.ThumbnailUtils
import java.io.File

object ImageProcessor {

    /** Decodes a file, sampled down so it is not much larger than width x height. */
    fun decodeBitmap(path: String, width: Int, height: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Reads only the size; no pixels are decoded.
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // Powers of two keep both sides at least width x height. A 4000 x 3000 file for 1000 x 750
        // gives sample 4, a 1000 x 750 bitmap.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /**
     * Scales and crops from the centre to fill width x height, keeping the aspect ratio.
     */
    fun createThumbnail(width: Int, height: Int, bitmap: Bitmap): Bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height)

    fun scale(width: Int, height: Int, bitmap: Bitmap): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** The cut-out figure (BitmapCache.originalBitmap) standing on the backdrop, width x height. */
    fun compose(width: Int, height: Int, backdrop: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).apply {
            // Backdrop and cut-out are both stretched over the whole area, with the cut-out drawn
            // second, on top.
            drawBitmap(backdrop, null, Rect(0, 0, width, height), null)
            BitmapCache.originalBitmap?.let { drawBitmap(it, null, Rect(0, 0, width, height), null) }
        }
        return result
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
