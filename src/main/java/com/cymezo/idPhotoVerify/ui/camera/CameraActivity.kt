package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec

/** Takes a photo for the spec it is handed, or picks one from the album ("album"), and shows it. */
class CameraActivity : ImageCheckerActivity() {
    override fun getViewId() = R.layout.activity_camera

    override fun initEvent() {
        // spec is null when the extra is missing or was put as null, which pickFromAlbum allows.
        spec = intent.getParcelableExtra("spec")
        setTitle(spec?.photoParams?.specName)
        findViewById<ImageView>(R.id.image).setOnClickListener { takePhoto() }
        // The album flag only picks the first source; a tap on the image always takes a new photo.
        if (intent.getBooleanExtra("album", false)) openAlbum() else takePhoto()
    }

    override fun onPhoto(photo: Bitmap) {
        findViewById<ImageView>(R.id.image).setImageBitmap(photo)
    }

    companion object {
        /** Opens this screen for the spec on the album instead of the camera. */
        fun pickFromAlbum(context: Context, spec: Spec?) {
            // No FLAG_ACTIVITY_NEW_TASK is set, so context has to be an Activity.
            context.startActivity(Intent(context, CameraActivity::class.java).putExtra("spec", spec).putExtra("album", true))
        }
    }
}
