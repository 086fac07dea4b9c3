package com.cymezo.idPhotoVerify.ui.order

/** The order detail of the ERCUN_ID_PHOTO product. */
class OrderNewDetailActivity : OrderDetailActivity() {
    /**
     * Photo load errors go to OrderNewDetailShowImagesErrorHandler instead of the plain report.
     */
    override fun onImageError(error: Throwable) = OrderNewDetailShowImagesErrorHandler(error)
}
