/*
 * Supplies the tab count, a title view for each index and the one indicator that CommonNavigator
 * draws under them.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context

abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    abstract fun getIndicator(context: Context): IPagerIndicator
}
