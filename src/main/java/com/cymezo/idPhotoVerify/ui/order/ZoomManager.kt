/*
 * Scales each laid-out child by its distance from the list's horizontal middle. This runs after
 * every layout pass and every horizontal scroll.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/** A horizontal list whose items shrink the further they are from its middle. */
class ZoomManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        zoom()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        zoom()
        return scrolled
    }

    private fun zoom() {
        val middle = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val distance = abs(middle - (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f)
            // Scale falls linearly from 1 at the middle to 0.7 at half the width away, and stays
            // at 0.7 beyond that. On a 1000 px list, a child centred 250 px off gets 1 − 0.3 × 0.5
            // = 0.85. coerceAtLeast avoids dividing by zero while the width is 0.
            val scale = 1f - 0.3f * min(1f, distance / middle.coerceAtLeast(1f))
            child.scaleX = scale
            child.scaleY = scale
        }
    }
}
