package com.cymezo.idPhotoVerify.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.RxSchedulers

/** Tells the user of a failure or a result in a toast, from any thread. */
object ErrorReporter {
    fun report(error: Throwable) {
        Logger.log(error)
        // Falls back to a generic message when the mapped error has none.
        report(RxSchedulers.handleError(error).message ?: "操作失败")
    }

    fun report(message: String) {
        // A toast must be shown on the main looper, so the report is posted there.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show()
        }
    }
}
