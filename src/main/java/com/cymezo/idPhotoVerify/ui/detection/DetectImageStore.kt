package com.cymezo.idPhotoVerify.ui.detection

import android.graphics.Bitmap

/** The photo being checked, for the detail screen to show. */
object DetectImageStore {
    /**
     * A process-wide singleton: the bitmap stays in memory until replaced or set to null.
     */
    var image: Bitmap? = null
}
