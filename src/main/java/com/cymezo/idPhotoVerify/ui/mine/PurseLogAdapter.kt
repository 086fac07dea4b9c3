/*
 * Binds each purse log entry to a row inflated from item_purse_log, showing its name, its payment
 * time as a Chinese-style date, and its fee signed and coloured by direction. BaseAdapter supplies
 * the list and holder, and every view lookup is null-guarded.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.PurseRespon
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.MoneyUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PurseLogAdapter(context: Context, entries:List<PurseRespon>) :
    BaseAdapter<PurseRespon>(context, entries){
    override val layoutResId: Int = R.layout.item_purse_log

    override fun bindHolder(viewHolder: BaseAdapter.Holder, pos: Int) {
        val purserespon = list[pos]
        val view = viewHolder.itemView
        val name = view?.findViewById<TextView>(R.id.name)
        name?.text = purserespon.name
        val time = view?.findViewById<TextView>(R.id.time)
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)
        // payment_time is treated as seconds, and multiplying by 1000L widens it to Long
        // milliseconds, so 1 becomes 1000 ms.
        val date = sdf.format(Date(purserespon.payment_time * 1000L))
        time?.text = date

        // Negative fees get no added sign and dark grey text, while zero and positive fees get a
        // leading + and orange text, so a fee of 0 shows with +.
        if(purserespon.fee < 0){
            view?.findViewById<TextView>(R.id.money)?.text = MoneyUtils.formatFee(purserespon.fee).toString()
            view?.findViewById<TextView>(R.id.money)?.setTextColor(Color.parseColor("#FF333333"))
        }else if(purserespon.fee >= 0){
            view?.findViewById<TextView>(R.id.money)?.text = "+" + MoneyUtils.formatFee(purserespon.fee)
            view?.findViewById<TextView>(R.id.money)?.setTextColor(Color.parseColor("#FFFF6D00"))
        }
    }



}
