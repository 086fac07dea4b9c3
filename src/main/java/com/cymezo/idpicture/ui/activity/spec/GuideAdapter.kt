package com.cymezo.idpicture.ui.activity.spec

import android.content.Context
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

/** The guide images of the spec screen's carousel, repeated without end when there are several. */
class GuideAdapter(context: Context, images: ArrayList<Int>) : BaseAdapter<Int>(context, images) {
    override val layoutResId = R.layout.item_guide

    /**
     * With more than one image, Int.MAX_VALUE lets the carousel scroll on. One image keeps a count
     * of 1, and none gives 0.
     */
    override fun getItemCount() = if (list.size > 1) Int.MAX_VALUE else list.size

    override fun bindHolder(viewHolder: Holder, position: Int) {
        // The position wraps: with 3 images, position 7 shows image 1.
        viewHolder.itemView.findViewById<ImageView>(R.id.image).setImageResource(list[position % list.size])
    }
}
