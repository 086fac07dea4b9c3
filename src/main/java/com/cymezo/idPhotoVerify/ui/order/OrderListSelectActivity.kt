/*
 * Builds a photo-picking screen by adding an OrderListSelectView to the inherited root layout, and
 * closes the screen when back is pressed.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity

class OrderListSelectActivity : EmptyActivity() {
    override fun onBackPressed() {
        finish()
    }

    override fun initEvent() {
        setTitle(getString(R.string.select_my_photo_title))
        val root = findViewById<LinearLayout>(R.id.root)
        val view = OrderListSelectView(this).also {
            // The view gets a reference to this activity before it is added to root.
            it.activity = this
        }
        root.addView(view, defaultLayoutParams())
    }
}
