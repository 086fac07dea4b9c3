/*
 * Click listener that opens PrintingWebActivity from the held activity, whatever view was clicked.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.view.View
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity

internal class OrderListSelectPrintListener(private val activity: BaseActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {

       PrintingWebActivity.start(activity)
    }
}
