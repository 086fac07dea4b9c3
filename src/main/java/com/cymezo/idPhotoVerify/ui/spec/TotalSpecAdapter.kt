/*
 * Binds group names to text rows; whoever changes selectedPosition must refresh the rows, as
 * binding is the only place the colour is set.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecGroup
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.ColorResolver

/** The catalogue's groups; the selected one is drawn in the accent colour. */
class TotalSpecAdapter(context: Context, groups: MutableList<SpecGroup>) : BaseAdapter<SpecGroup>(context, groups) {
    var selectedPosition = -1

    override val layoutResId = R.layout.item_text

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val name = viewHolder.itemView.findViewById<TextView>(R.id.name)
        name.text = list[position].name
        // With selectedPosition at -1 nothing has been picked yet and row 0 counts as selected, so
        // a fresh list highlights its first group.
        val selected = position == selectedPosition || (selectedPosition == -1 && position == 0)
        name.setTextColor(ColorResolver.getColor(context, if (selected) R.color.colorAccent else R.color.title_color))
    }
}
