package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.graphics.RectF

/** What CommonNavigator draws under its titles; it follows the pager. */
interface IPagerIndicator {
    /** The titles' bounds, in the navigator's coordinates. */
    fun onPositionDataProvide(positions: List<RectF>)

    /**
     * positionOffset runs from 0 at page position towards 1 at position + 1.
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    fun onPageSelected(position: Int)
}
