/*
 * Binds gradient backdrops into rows of the layout given by id. Each row draws a gradient from the
 * backdrop's start and end colors and shows a selection mark on the row at checkedId. Tapping a
 * gradient selects that row, passes its position to action and redraws every row.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class ColorListAdapter (
        context: Context,
        backdrops: MutableList<Backdrop>,
        val id: Int,
        val action : ((Int)-> Unit)? = null
        ) : BaseAdapter<Backdrop> (context, backdrops){

    /**
     * Starts at 0, so the first row is marked before any tap.
     */
    internal var checkedId : Int = 0

    override val layoutResId: Int = id

    override fun bindHolder(viewHolder: BaseAdapter.Holder, position: Int) {
        val backdrop = list[position]
        val itemView = viewHolder.itemView
        itemView.findViewById<RoundGradientView>(R.id.item).setColors(backdrop.realStartColor(), backdrop.realEndColor())
        // Both branches set the mark's visibility, so the previous selection is cleared when rows
        // are rebound.
        if (position == checkedId) {
            itemView.findViewById<ImageView>(R.id.select).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.select).visibility = View.GONE
        }

        // The position is captured at bind time; notifyDataSetChanged rebinds all rows so that
        // only the new selection shows its mark.
        itemView.findViewById<RoundGradientView>(R.id.item).setOnClickListener {
            checkedId = position
            action?.invoke(position)
            notifyDataSetChanged()
        }

    }
}
