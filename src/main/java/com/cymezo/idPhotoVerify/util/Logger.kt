/*
 * Writes to the debug log under "IdPhoto"; throwables with their stack trace.
 */
package com.cymezo.idPhotoVerify.util

import android.util.Log

object Logger {
    fun log(message: Any?) {
        Log.d("IdPhoto", if (message is Throwable) Log.getStackTraceString(message) else message.toString())
    }
}
