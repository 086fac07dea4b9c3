package com.cymezo.idPhotoVerify.ui.detection

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

/** The server's lines on each requirement the photo was checked against. */
class SpecResultAdapter(context: Context, items: List<String>) : BaseAdapter<String>(context, items) {
    override val layoutResId = R.layout.item_text

    override fun bindHolder(viewHolder: Holder, position: Int) {
        // Each item is one line of text from the server, shown unchanged in the row's name view.
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = list[position]
    }
}
