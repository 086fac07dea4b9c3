/*
 * Lays out page titles in a horizontal row with the adapter's indicator stacked on top. build
 * creates both from the adapter, onLayout hands the indicator each title's bounds, and
 * onPageScrolled and onPageSelected forward the pager's movement. selected carries the current
 * page across rebuilds and layouts; the adapter must be set before build.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * A row of titles from its adapter with the adapter's indicator over them. With adjustMode the
 * titles share the width equally.
 */
class CommonNavigator(context: Context) : FrameLayout(context) {
    var adjustMode = false
    var adapter: CommonNavigatorAdapter? = null
    private val titles = LinearLayout(context)
    private var indicator: IPagerIndicator? = null
    private var selected = 0

    /** Builds the titles and the indicator; MagicIndicator calls it when it takes the navigator. */
    fun build() {
        removeAllViews()
        titles.removeAllViews()
        // Without an adapter the navigator is left empty.
        val adapter = adapter ?: return
        addView(titles, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i) as View
            // Width 0 with weight 1 splits the width evenly among titles; otherwise each title
            // takes its own width.
            val params = if (adjustMode) LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            titles.addView(title, params)
        }
        indicator = adapter.getIndicator(context).also {
            addView(it as View, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Reapplies the remembered page so a rebuilt row shows the same selection.
        onPageSelected(selected)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Recomputed on every layout so the indicator follows size changes, after which it is told
        // the selected page again.
        val positions = (0 until titles.childCount).map {
            val title = titles.getChildAt(it)
            RectF(title.left.toFloat(), title.top.toFloat(), title.right.toFloat(), title.bottom.toFloat())
        }
        indicator?.onPositionDataProvide(positions)
        indicator?.onPageSelected(selected)
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        indicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        selected = position
        for (i in 0 until titles.childCount) {
            // Each title view from the adapter must be an IPagerTitleView, or this cast throws.
            val title = titles.getChildAt(i) as IPagerTitleView
            if (i == position) title.onSelected(i, titles.childCount) else title.onDeselected(i, titles.childCount)
        }
        indicator?.onPageSelected(position)
    }
}
