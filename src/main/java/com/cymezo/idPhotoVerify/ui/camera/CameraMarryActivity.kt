/*
 * Runs the wedding photo flow. Each photo registers a key listener on ImageChecker, and the key
 * starts makePhoto. makePhoto asks the server for the wedding photo, loads it into
 * BitmapCache.originalBitmap and opens MarryPreviewActivity with the spec, image key and task id.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.preview.MarryPreviewActivity
import com.cymezo.idPhotoVerify.util.BitmapCache
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader

/**
 * Wedding photos: the photo taken (or picked) is uploaded, the server makes the wedding photo from
 * it, and the preview shows it.
 */
class CameraMarryActivity : ImageCheckerActivity() {
    private lateinit var marrySpec: MarrySpec

    /**
     * Reuses the figure screen's layout; its backdrop list and next button are not wired here.
     */
    override fun getViewId() = R.layout.activity_camera_figure

    override fun initEvent() {
        marrySpec = intent.getParcelableExtra("spec")!!
        setTitle("结婚照")
        findViewById<View>(R.id.take).setOnClickListener { takePhoto() }
        findViewById<View>(R.id.album).setOnClickListener { openAlbum() }
        ImageChecker.setImageListener(null)
        takePhoto()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared on destroy so a late key does not start makePhoto for a closed screen.
        ImageChecker.setKeyListener(null)
    }

    override fun onPhoto(photo: Bitmap) {
        findViewById<ImageView>(R.id.image).setImageBitmap(photo)
        // Set for each photo, as in CameraFigureActivity.
        ImageChecker.setKeyListener { key -> makePhoto(key) }
        super.onPhoto(photo)
    }

    private fun makePhoto(key: String) {
        disposables().add(baseService.marryPhoto(key)
                .map(ResponseMapper())
                .map {
                    // Loaded on the IO thread before the preview opens; a code other than 200 has
                    // already failed the stream in ResponseMapper and gone to ErrorReporter.
                    BitmapCache.originalBitmap = ImageLoader.loadBitmap(it.url)
                    it
                }
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { showLoading() }
                .doOnTerminate { hideLoading() }
                .subscribe({
                    // The taskid from the answer goes to the preview together with the key.
                    startActivity(Intent(this, MarryPreviewActivity::class.java)
                            .putExtra("spec", marrySpec)
                            .putExtra("image key", key)
                            .putExtra("taskid", it.taskid))
                }, { ErrorReporter.report(it) }))
    }
}
