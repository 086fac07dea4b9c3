/*
 * Inflates the two-option order chooser into itself, laid out vertically. Assigning activity wires
 * the storage and printing rows to listeners built with that activity.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

/** The two kinds of order: electronic photos and prints. */
class OrderListSelectView(context: Context) : LinearLayout(context) {
    var activity: BaseActivity? = null
        set(value) {
            field = value
            // Setting null keeps whatever listeners are already attached.
            value ?: return
            findViewById<View>(R.id.storage).setOnClickListener(OrderListSelectStorageListener(value))
            findViewById<View>(R.id.printing).setOnClickListener(OrderListSelectPrintListener(value))
        }

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_order_select, this)
    }
}
