package com.cymezo.idPhotoVerify.ui.camera

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.cymezo.idPhotoVerify.util.OssUploader

/**
 * Where a picked or taken photo goes: to the image listener when one is set, else it is uploaded
 * and the key it is stored under goes to the key listener.
 */
object ImageChecker {
    /**
     * Kept across screens; set to null to stop keys being delivered.
     */
    private var keyListener: ((String) -> Unit)? = null
    private var imageListener: ((Bitmap) -> Unit)? = null

    fun setKeyListener(listener: ((String) -> Unit)?) {
        keyListener = listener
    }

    fun setImageListener(listener: ((Bitmap) -> Unit)?) {
        imageListener = listener
    }

    fun onImage(view: MvpView, image: Bitmap) {
        val listener = imageListener
        // A set image listener takes precedence: the image is then never uploaded and the key
        // listener is never called.
        if (listener != null) listener(image) else checkImage(view, image)
    }

    /** Uploads the image, then hands its key on. */
    fun checkImage(view: MvpView, image: Bitmap) {
        view.showLoading()
        OssUploader.getUploadAddress(view.disposables(), view) { params ->
            OssUploader.upload(view.disposables(), view, params.url, image, 100) {
                // Loading is hidden only in the upload callback, and the key listener is read at
                // that moment, not when the upload started.
                view.hideLoading()
                keyListener?.invoke(params.key)
            }
        }
    }
}
