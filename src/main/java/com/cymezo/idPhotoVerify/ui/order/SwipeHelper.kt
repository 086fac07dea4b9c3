/*
 * Lets a RecyclerView row be flung left to reveal buttons drawn beneath it, and turns taps into
 * button clicks. A GestureDetector, fed through an item touch listener, sees every touch. onFling
 * asks the subclass for the row's buttons and shifts the row left by their total width. onDraw
 * paints the buttons in the uncovered space and stores their rects, and onSingleTapUp hit-tests
 * those rects. At most one row is open at a time: swiped and buttons hold it, and close resets
 * both.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A fling to the left opens a row over its underlay buttons; a tap on a button closes the row and
 * calls the button with the row's position, a tap elsewhere only closes it.
 */
abstract class SwipeHelper(context: Context, private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    /**
     * The open row, or null when no row is open.
     */
    private var swiped: RecyclerView.ViewHolder? = null
    private val buttons = mutableListOf<UnderlayButton>()

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Only a leftward fling that is more horizontal than vertical opens a row; a null e1
            // is ignored.
            if (e1 == null || velocityX >= 0 || abs(velocityY) > abs(velocityX)) return false
            val child = recyclerView.findChildViewUnder(e1.x, e1.y) ?: return false
            val holder = recyclerView.getChildViewHolder(child)
            if (!isSwipeable(holder)) return false
            // Any row already open is closed first, so its buttons are cleared before the new
            // row's buttons are added.
            close()
            instantiateUnderlayButton(holder, buttons)
            swiped = holder
            // The row moves left by the buttons' total width; two 80dp buttons at density 2 give
            // 320 px.
            child.translationX = -buttons.sumOf { it.width }.toFloat()
            recyclerView.invalidate()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val holder = swiped ?: return false
            val position = holder.adapterPosition
            // The hit-test has to read the rects before close clears buttons.
            val button = buttons.firstOrNull { it.rect.contains(e.x, e.y) }
            close()
            if (button != null && position != RecyclerView.NO_POSITION) button.onClick(position)
            // Returning true while a row is open intercepts the tap, so the row underneath does
            // not receive it, even outside a button.
            return true
        }
    })

    init {
        recyclerView.addItemDecoration(this)
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Events the detector reports as handled are intercepted from the rows. With no
                // row open, a tap returns false and passes through.
                return detector.onTouchEvent(e)
            }
        })
    }

    private fun close() {
        swiped?.itemView?.translationX = 0f
        swiped = null
        buttons.clear()
        recyclerView.invalidate()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val row = swiped?.itemView ?: return
        var right = row.right.toFloat()
        // Buttons are placed from the row's right edge leftward, so the last button in the list
        // sits rightmost.
        for (button in buttons.asReversed()) {
            // Rects are set here, at draw time, so a tap can only hit buttons that have already
            // been drawn.
            button.rect.set(right - button.width, row.top.toFloat(), right, row.bottom.toFloat())
            button.draw(c)
            right -= button.width
        }
    }

    abstract fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, buttons: MutableList<UnderlayButton>)

    abstract fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean

    class UnderlayButton(private val text: String, private val color: Int, context: Context, val onClick: (Int) -> Unit) {
        private val density = context.resources.displayMetrics.density
        /**
         * 80dp in pixels, e.g. 160 at density 2.
         */
        val width = (80 * density).toInt()
        val rect = RectF()

        fun draw(canvas: Canvas) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = color
            canvas.drawRect(rect, paint)
            paint.color = Color.WHITE
            paint.textSize = 14 * density
            paint.textAlign = Paint.Align.CENTER
            // Subtracting half of descent plus ascent centres the text vertically within the rect.
            canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }
}
