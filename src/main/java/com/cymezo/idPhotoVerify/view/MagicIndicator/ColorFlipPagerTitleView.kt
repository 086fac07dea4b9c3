package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.view.Gravity
import android.widget.TextView

/** A title in the normal colour, or the selected colour while its page is selected. */
class ColorFlipPagerTitleView(context: Context) : TextView(context), IPagerTitleView {
    private var normalColor = 0
    /**
     * Both colours are 0, which is transparent, until set, so set both before the title is shown.
     */
    private var selectedColor = 0

    init {
        gravity = Gravity.CENTER
    }

    fun setNormalColor(color: Int) {
        normalColor = color
        // Applied at once, since a new title counts as deselected until its page is selected.
        setTextColor(color)
    }

    fun setSelectedColor(color: Int) {
        selectedColor = color
    }

    override fun onSelected(index: Int, totalCount: Int) = setTextColor(selectedColor)

    override fun onDeselected(index: Int, totalCount: Int) = setTextColor(normalColor)
}
