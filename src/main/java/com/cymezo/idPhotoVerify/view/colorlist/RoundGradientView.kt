/*
 * Fills its whole bounds with a rounded rectangle that shades horizontally from start to end;
 * setColors stores both colours and asks for a redraw.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/** A rounded square filled from the start colour (left) to the end colour (right). */
class RoundGradientView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var start = 0
    private var end = 0

    fun setColors(start: Int, end: Int) {
        this.start = start
        this.end = end
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The gradient is rebuilt on each draw so it tracks the current width; both colours are 0
        // until setColors is called.
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, start, end, Shader.TileMode.CLAMP)
        // The corner radius is an eighth of the width, so a 96-pixel-wide view gets 12.
        val radius = width / 8f
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
    }
}
