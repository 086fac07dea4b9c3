/*
 * Shows each spec's specName in a text row; after setData the caller must call
 * notifyDataSetChanged, as SearchActivity does.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.PhotoParams1
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class SpecsItemAdapter(context: Context, specs: MutableList<PhotoParams1>) : BaseAdapter<PhotoParams1>(context, specs) {
    override val layoutResId = R.layout.item_text

    fun setData(specs: MutableList<PhotoParams1>) {
        // Replaces the reference, not the contents, so the old list object is left untouched.
        list = specs
    }

    override fun bindHolder(viewHolder: Holder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = list[position].specName
    }
}
