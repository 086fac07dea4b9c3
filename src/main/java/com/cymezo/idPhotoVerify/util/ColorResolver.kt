/*
 * Looks up drawables and colours by resource id through ContextCompat, across Android versions.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import androidx.core.content.ContextCompat

object ColorResolver {
    fun getDrawable(context: Context, id: Int) = ContextCompat.getDrawable(context, id)

    fun getColor(context: Context, id: Int) = ContextCompat.getColor(context, id)
}
