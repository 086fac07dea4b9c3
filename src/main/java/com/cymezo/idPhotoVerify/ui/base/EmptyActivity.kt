package com.cymezo.idPhotoVerify.ui.base

import android.view.ViewGroup
import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R

/** A screen of a toolbar over an empty vertical LinearLayout (R.id.root) that subclasses fill. */
abstract class EmptyActivity : BaseActivity() {
    override fun getViewId() = R.layout.activity_empty

    /**
     * Full width and content height. Each call builds a new instance, so children never share one.
     */
    fun defaultLayoutParams() = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
