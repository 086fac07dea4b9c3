package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.util.ErrorReporter

// Error callback used while loading the serial number images.
object SerialNumberShowImagesErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // The raw error is first mapped by RxSchedulers.handleError; only that mapped result gets
        // reported.
        val reportableError = RxSchedulers.handleError(error)
        ErrorReporter.report(reportableError)
    }
}
