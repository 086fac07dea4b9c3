package com.cymezo.idPhotoVerify.ui.camera

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter

/**
 * A screen that gets a photo for its spec from the album or the camera (the system's image
 * capture) and hands it to onPhoto, which passes it to ImageChecker.
 */
abstract class ImageCheckerActivity : BaseActivity() {
    var spec: Spec? = null

    fun openAlbum() = chooseImage()

    /**
     * Opens the system camera; its result arrives in onActivityResult under CAPTURE.
     */
    fun takePhoto() {
        try {
            // Without a camera app, startActivityForResult throws; that is reported instead of
            // crashing the screen.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.report("没有可用的相机")
        }
    }

    protected open fun onPhoto(photo: Bitmap) = ImageChecker.onImage(this, photo)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture, or one with no result intent, is ignored silently.
        if (resultCode != RESULT_OK || data == null) return
        // Request codes other than ALBUM and CAPTURE are left to the base class.
        val photo = when (requestCode) {
            // The stream is closed after decoding; a URI that cannot be opened or decoded gives
            // null.
            ALBUM -> data.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
            // The capture intent carries no output URI, so the camera returns only a small bitmap
            // in the "data" extra.
            CAPTURE -> data.extras?.get("data") as? Bitmap
            else -> return
        }
        if (photo == null) ErrorReporter.report("未能获取图片") else onPhoto(photo)
    }

    companion object {
        /** BaseActivity.chooseImage's request code. */
        const val ALBUM = 2222
        /**
         * Must differ from ALBUM, or album results would be read as captures.
         */
        const val CAPTURE = 3333
    }
}
