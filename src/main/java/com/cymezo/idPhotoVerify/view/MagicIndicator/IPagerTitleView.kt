package com.cymezo.idPhotoVerify.view.MagicIndicator

/** A tab title of CommonNavigator. */
interface IPagerTitleView {
    /**
     * index is this title's place among totalCount titles.
     */
    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)
}
