/*
 * Lists the given FAQs in text rows, showing only each question; rows are bound by position from
 * the list passed in.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Faq
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class FaqAdapter(context: Context, faqs: MutableList<Faq>) : BaseAdapter<Faq>(context, faqs) {
    override val layoutResId = R.layout.item_text

    override fun bindHolder(viewHolder: Holder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = list[position].question
    }
}
