package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.FigureResult

/**
 * The figure being made: the server's cut-out (originalBitmap), its backdrops by name, the photo
 * last composed from them, and the backdrop thumbnails of the colour list.
 */
object BitmapCache {
    var originalBitmap: Bitmap? = null
    var backgroundResponse: BackgroundResponse? = null
    val backgroundBitmaps = mutableMapOf<String, Bitmap>()
    private val thumbnails = mutableMapOf<String, Bitmap>()
    private var composed: Bitmap? = null

    fun bitmaps() = thumbnails

    /** Keeps the composed photo and hands it back. */
    fun store(bitmap: Bitmap?): Bitmap {
        // The null check throws before the assignment, so a null leaves the previous photo in
        // place.
        composed = bitmap!!
        return bitmap
    }

    /** The composed photo laid out on a 6-inch print, two rows of four. */
    fun composePaper(spec: FigureResult): Bitmap {
        // Throws unless store has been called first.
        val photo = composed!!
        // Four columns and two rows with a 10 px margin and gaps: a 300 x 400 photo gives a 1250 x
        // 830 sheet.
        val paper = Bitmap.createBitmap(photo.width * 4 + 50, photo.height * 2 + 30, Bitmap.Config.ARGB_8888)
        Canvas(paper).apply {
            drawColor(Color.WHITE)
            for (i in 0 until 8) {
                drawBitmap(photo, 10f + i % 4 * (photo.width + 10), 10f + i / 4 * (photo.height + 10), null)
            }
        }
        return paper
    }
}
