/*
 * Click listener that starts NewStorageListActivity through the held activity's simpleStart,
 * regardless of the clicked view.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.view.View
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

internal class OrderListNewSelectStorageListener(private val activity: BaseActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.simpleStart(NewStorageListActivity::class.java)
    }
}
