package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/** A dialog along the bottom of the screen, full width. */
open class BaseBottomDialog(context: Context) : Dialog(context) {
    override fun onStart() {
        super.onStart()
        // This is applied in onStart, so it holds each time the dialog shows.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
