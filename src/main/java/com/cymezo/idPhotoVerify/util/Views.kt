package com.cymezo.idPhotoVerify.util

import android.view.View

/** Slides the view vertically to translation to, over duration ms. */
fun View.slide(to: Int, duration: Int) {
    // animate() returns the view's one animator, so a new slide takes over from one still running.
    animate().translationY(to.toFloat()).setDuration(duration.toLong()).start()
}
