/*
 * Keeps the title bounds passed to onPositionDataProvide and, on each scroll or selection, places
 * lineRect between the current title and the next one. It then redraws lineRect as a rounded bar
 * along the view's bottom. Scroll events that arrive before any bounds leave the line where it is.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * A line at the bottom under the selected title that moves with the pager. mode: 0 as wide as the
 * title, 2 lineWidth wide in its middle.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    var mode = 0
    var lineHeight = 0f
    var lineWidth = 0f
    var roundRadius = 0f
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()

    /** Where the line is drawn. */
    val lineRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var positions: List<RectF> = emptyList()

    fun setColors(vararg colors: Int) {
        paint.color = colors.first()
    }

    override fun onPositionDataProvide(positions: List<RectF>) {
        this.positions = positions
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positions.isEmpty()) return
        // Both indices are clamped, so on the last page next is the same title and the line does
        // not move.
        val current = positions[position.coerceIn(positions.indices)]
        val next = positions[(position + 1).coerceIn(positions.indices)]
        // The left and right edges use separate interpolators, so the line can stretch and then
        // shrink mid-swipe; for example, a left edge going from 0 to 100 at offset 0.5 with a
        // linear curve gives 50.
        val left = left(current) + (left(next) - left(current)) * startInterpolator.getInterpolation(positionOffset)
        val right = right(current) + (right(next) - right(current)) * endInterpolator.getInterpolation(positionOffset)
        lineRect.set(left, height - lineHeight, right, height.toFloat())
        invalidate()
    }

    /**
     * Selection counts as a settled scroll: offset 0 puts the line exactly under that title.
     */
    override fun onPageSelected(position: Int) = onPageScrolled(position, 0f, 0)

    /**
     * Mode 2 centres a lineWidth-wide line on the title, so a centre of 50 and a width of 20 give
     * 40..60; any other mode uses the title's own edges.
     */
    private fun left(title: RectF) = if (mode == 2) title.centerX() - lineWidth / 2 else title.left

    private fun right(title: RectF) = if (mode == 2) title.centerX() + lineWidth / 2 else title.right

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint)
    }
}
