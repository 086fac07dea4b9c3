package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.model.http.Backdrop

/** A row of backdrop colours, one item layout each; a tap selects one and calls action. */
class ColorListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * A null list shows no items and checked defaults to 0. Each call makes a new adapter, so an
     * earlier selection is replaced.
     */
    fun setColors(colors: List<Backdrop>?, itemLayout: Int, action: ((Int) -> Unit)? = null, checked: Int? = null) {
        adapter = ColorListAdapter(context, colors.orEmpty().toMutableList(), itemLayout, action).apply {
            checkedId = checked ?: 0
        }
    }
}
