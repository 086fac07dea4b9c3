/*
 * Shows an image taken from the "image url" extra, or picked from the album when no URL is given.
 * The user can crop its middle to one of two fixed pixel sizes, or go back to the whole image. The
 * uncropped bitmap is kept in original and every crop starts from it, so crops do not stack and
 * reset needs no reload.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader
import kotlin.math.min

/**
 * Crops the image it is handed ("image url"), or one picked from the album, to an ID photo's
 * proportions.
 */
class CropPreviewActivity : BaseActivity(), CropView {
    /**
     * Null until the URL has loaded or an album pick has decoded; while it is null, cropPhoto only
     * reports an error.
     */
    private var original: Bitmap? = null

    override fun getViewId() = R.layout.activity_crop_preview

    override fun initEvent() {
        setTitle(getString(R.string.crop_title))
        val url = intent.getStringExtra("image url")
        if (url == null) {
            chooseImage()
        } else {
            val image = findViewById<ImageView>(R.id.image)
            ImageLoader(this).load(url).onLoaded {
                // Only a BitmapDrawable yields a bitmap; any other drawable leaves original null.
                original = (image.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            }.into(image)
        }
        findViewById<View>(R.id.crop).setOnClickListener { cropPhoto(0, "295x413") }
        findViewById<View>(R.id.cropTwoInch).setOnClickListener { cropPhoto(0, "413x579") }
        findViewById<View>(R.id.reset).setOnClickListener { refreshCrop() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only an accepted album pick that carries a URI replaces the image; a cancel keeps the
        // current one.
        if (requestCode != ImageCheckerActivity.ALBUM || resultCode != RESULT_OK || uri == null) return
        original = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        refreshCrop()
    }

    /** type 0 crops the middle of the image to the proportions of value, "widthxheight" in px. */
    override fun cropPhoto(type: Int, value: String) {
        val image = original ?: return ErrorReporter.report("请选择图片")
        val (w, h) = value.split("x").map { it.toInt() }
        // Finds the largest box of the target proportions that fits the image. For a 1000x1000
        // image and 295x413, scale is min(3.39, 2.42) = 2.42, which gives a box about 714 wide and
        // the full height.
        val scale = min(image.width / w.toFloat(), image.height / h.toFloat())
        val width = (w * scale).toInt()
        val height = (h * scale).toInt()
        // The box is centred, so each offset is half the spare size: 714 wide in 1000 leaves 143
        // on each side. The box is then scaled to exactly w by h.
        val middle = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
        setCroppedBitmap(Bitmap.createScaledBitmap(middle, w, h, true))
    }

    override fun setCroppedBitmap(croppedBitmap: Bitmap) {
        findViewById<ImageView>(R.id.image).setImageBitmap(croppedBitmap)
    }

    override fun refreshCrop() {
        findViewById<ImageView>(R.id.image).setImageBitmap(original)
    }
}
