/*
 * Runs the figure photo flow. After each photo it registers a key listener on ImageChecker, and
 * the key it gets starts cutOut, which fetches the cut-out and every backdrop into BitmapCache.
 * showBackdrops then lists the backdrops, and showBackdrop draws the picked one from the cache.
 * toPreview hands the figure, image key and picked index to FigurePreviewActivity.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.preview.FigurePreviewActivity
import com.cymezo.idPhotoVerify.util.BitmapCache
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ImageProcessor
import com.cymezo.idPhotoVerify.view.colorlist.ColorFigureListAdapter

/**
 * Figure photos: the photo taken (or picked) is uploaded, the server cuts the figure out and
 * answers the backdrops; the one picked goes on to the preview.
 */
class CameraFigureActivity : ImageCheckerActivity() {
    private lateinit var figure: FigureResult
    private var imageKey = ""
    /**
     * Index of the backdrop shown, reset to 0 for each new cut-out and sent to the preview as
     * currentPosition.
     */
    private var position = 0

    override fun getViewId() = R.layout.activity_camera_figure

    override fun initEvent() {
        figure = intent.getParcelableExtra("spec")!!
        setTitle(figure.name)
        findViewById<RecyclerView>(R.id.backdrops).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<View>(R.id.take).setOnClickListener { takePhoto() }
        findViewById<View>(R.id.album).setOnClickListener { openAlbum() }
        findViewById<View>(R.id.next).setOnClickListener { toPreview() }
        ImageChecker.setImageListener(null)
        takePhoto()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared on destroy so a key arriving later does not start a cut-out for a closed screen.
        ImageChecker.setKeyListener(null)
    }

    private fun cutOut(key: String) {
        // Both map steps run on the IO thread, since subscribeOn in applySchedulers moves the
        // whole upstream chain; the subscriber and the loading calls run on the main thread.
        disposables().add(baseService.figureCutout(figure.spec_id, key)
                .map(ResponseMapper())
                .map { response ->
                    // The cut-out and every backdrop are fetched before anything is shown.
                    BitmapCache.originalBitmap = ImageLoader.loadBitmap(response.cutout)
                    // Cleared first so backdrops of an earlier cut-out do not linger. Entries are
                    // keyed by name, so two backdrops with the same name share the last bitmap
                    // loaded.
                    BitmapCache.backgroundBitmaps.clear()
                    // A null result, name or url throws here, and that error reaches ErrorReporter
                    // like a failed request.
                    response.result!!.forEach { BitmapCache.backgroundBitmaps[it.name!!] = ImageLoader.loadBitmap(it.url!!) }
                    BitmapCache.backgroundResponse = response
                    response
                }
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { showLoading() }
                .doOnTerminate { hideLoading() }
                .subscribe({ showBackdrops(it) }, { ErrorReporter.report(it) }))
    }

    private fun showBackdrops(response: BackgroundResponse) {
        position = 0
        findViewById<RecyclerView>(R.id.backdrops).adapter =
                ColorFigureListAdapter(this, response.result!!, R.layout.item_color_figure) { showBackdrop(it) }
        showBackdrop(0)
        // The next button is made visible here, once a cut-out and its backdrops are in the cache.
        findViewById<View>(R.id.next).visibility = View.VISIBLE
    }

    private fun showBackdrop(index: Int) {
        position = index
        val cutOut = BitmapCache.originalBitmap!!
        // index is a position in the same result list the adapter shows, so it maps to the
        // backdrop name whose bitmap cutOut cached.
        val backdrop = BitmapCache.backgroundBitmaps[BitmapCache.backgroundResponse!!.result!![index].name]!!
        findViewById<ImageView>(R.id.image).setImageBitmap(ImageProcessor.compose(cutOut.width, cutOut.height, backdrop))
    }

    override fun onPhoto(photo: Bitmap) {
        findViewById<ImageView>(R.id.image).setImageBitmap(photo)
        // Set for each photo: ImageChecker has one key listener, which another camera screen may
        // have set or cleared meanwhile.
        ImageChecker.setKeyListener { key ->
            imageKey = key
            cutOut(key)
        }
        super.onPhoto(photo)
    }

    private fun toPreview() {
        startActivity(Intent(this, FigurePreviewActivity::class.java)
                .putExtra("spec", figure)
                .putExtra("image key", imageKey)
                .putExtra("currentPosition", position))
    }
}
