/*
 * Shows the photos of a figure or wedding result, taken from its "serialNumber" extra, through
 * OrderDetailActivity.show.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.os.Parcelable
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResult
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResult

/** The serial number a figure or wedding photo was made under, and its photos. */
class SerialNumberActivity : OrderDetailActivity() {
    override fun initEvent() {
        setTitle(getString(R.string.serial_number_title))
        // An extra of neither type gives an empty serial number and no photos.
        val (serialNumber, urls) = when (val result = intent.getParcelableExtra<Parcelable>("serialNumber")) {
            is FigureSerialNumberResult -> result.serialNumber to result.url
            is MarrySerialNumberResult -> result.serialNumber to result.url
            else -> "" to null
        }
        // Without a FigureResult "spec" extra, the name falls back to the fixed wedding-photo
        // title.
        val name = (intent.getParcelableExtra<Parcelable>("spec") as? FigureResult)?.name ?: "结婚照"
        show(name, getString(R.string.serial_number, serialNumber), urls.orEmpty())
    }

    override fun onImageError(error: Throwable) = SerialNumberShowImagesErrorHandler(error)
}
