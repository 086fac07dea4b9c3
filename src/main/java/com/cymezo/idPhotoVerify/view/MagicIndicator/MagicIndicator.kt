/*
 * Hosts at most one navigator filling the frame and forwards the pager's scroll and selection
 * events to it; while none is set, the events are dropped.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/** Tabs over a ViewPager; the pager's page events are handed to it. */
class MagicIndicator(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var navigator: CommonNavigator? = null
        set(value) {
            field = value
            // Clearing first means that setting a new navigator, or null, removes the old one;
            // build runs only after the new view is attached.
            removeAllViews()
            value ?: return
            addView(value, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            value.build()
        }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }

    fun onPageScrollStateChanged(state: Int) {
        navigator?.invalidate()
    }
}
