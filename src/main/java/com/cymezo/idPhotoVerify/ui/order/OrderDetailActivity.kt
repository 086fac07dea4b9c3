/*
 * Shows an order's name, number and photos, and keeps each loaded photo in photos for subclasses
 * to use. initEvent reads the order from the "order" extra. Subclasses build the same screen from
 * other sources by calling show, and may override onImageError.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader
import io.reactivex.Observable

/** A completed order ("order") and its photos. */
open class OrderDetailActivity : BaseActivity() {
    /** The photos loaded so far. */
    protected val photos = mutableListOf<Bitmap>()

    override fun getViewId() = R.layout.activity_order_detail

    override fun initEvent() {
        val order = intent.getParcelableExtra<Order>("order")!!
        setTitle(getString(R.string.order_detail_title))
        show(order.showSpecName(), getString(R.string.order_number, order.orderId), order.url)
    }

    protected open fun onImageError(error: Throwable) = ErrorReporter.report(error)

    /**
     * Each URL gets its own ImageView at once, in URL order, and its bitmap is loaded through
     * RxSchedulers. photos holds bitmaps in the order their loads complete. A failed load leaves
     * its view blank, adds nothing to photos, and goes to onImageError.
     */
    protected fun show(name: String, number: String, urls: List<String>) {
        findViewById<TextView>(R.id.name).text = name
        findViewById<TextView>(R.id.number).text = number
        val container = findViewById<LinearLayout>(R.id.photos)
        container.removeAllViews()
        // Clearing both the views and photos lets show be called again without stale entries.
        photos.clear()
        for (url in urls) {
            val image = ImageView(this).apply { adjustViewBounds = true }
            container.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            disposables().add(Observable.fromCallable { ImageLoader.loadBitmap(url) }
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe({
                        photos.add(it)
                        image.setImageBitmap(it)
                    }, { onImageError(it) }))
        }
    }
}
