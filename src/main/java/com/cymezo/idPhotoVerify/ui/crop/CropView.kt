/*
 * Extends CameraView with callbacks for showing a cropped bitmap, refreshing the crop, and
 * cropping a photo.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.graphics.Bitmap

import com.cymezo.idPhotoVerify.ui.camera.CameraView

interface CropView : CameraView {

    fun setCroppedBitmap(croppedBitmap: Bitmap)

    fun refreshCrop()

    fun cropPhoto(type: Int, value: String)

}
