/*
 * Clips the image to a rounded rectangle whose corner radius is an eighth of the view's width.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image with rounded corners. */
class RoundRectImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        val radius = width / 8f
        path.reset()
        path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, Path.Direction.CW)
        // The clip must come before super.onDraw, or the image would be drawn uncut.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
