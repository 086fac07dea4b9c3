package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.MoneyUtils

/** One option of the storage popup: a check mark, a price, a text and a struck-out former price. */
class CheckOptionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var checked = false
        /**
         * Changed only through check and uncheck, which also swap the mark.
         */
        private set

    init {
        inflate(context, R.layout.view_check_option, this)
        // Every option starts unchecked.
        uncheck()
    }

    fun check() = mark(true)

    fun uncheck() = mark(false)

    private fun mark(checked: Boolean) {
        this.checked = checked
        findViewById<ImageView>(R.id.mark).setImageResource(if (checked) R.drawable.choiced_icon else R.drawable.choicenormal_icon)
    }

    /** Prices in fen; extra, when above 0, is shown struck out. */
    fun initView(price: Int, text: String, extra: Int = 0) {
        // The price is in fen: 1990 is formatted as 19.9 before it goes into the price string.
        findViewById<TextView>(R.id.price).text = context.getString(R.string.price, MoneyUtils.formatPrice(price))
        findViewById<TextView>(R.id.text).text = text
        findViewById<TextView>(R.id.extra).apply {
            visibility = if (extra > 0) View.VISIBLE else View.GONE
            this.text = context.getString(R.string.price, MoneyUtils.formatPrice(extra))
            // The strike-through is added to the flags the text view already has. When extra is 0
            // the text is still set but stays hidden.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
