/*
 * A popup that slides up and lets the user buy either one photo on the selected background or the
 * set for every background. It previews either one composed bitmap or a horizontal zooming list,
 * and shows the matching price. initView must run first, because it sets spec, position and
 * adapter. showStorage then shows the popup, wires up the option clicks and fills in the prices.
 * All image data comes from BitmapCache: the background response list and the background bitmaps
 * keyed by item name. The pay button passes the cloth and backgrounds check states to onCommit.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.cymezo.idPhotoVerify.ui.order.ZoomManager
import com.cymezo.idPhotoVerify.ui.preview.ImageFigureAdapter
import com.cymezo.idPhotoVerify.util.BitmapCache
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageProcessor
import com.cymezo.idPhotoVerify.util.MoneyUtils
import com.cymezo.idPhotoVerify.util.slide
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min

class FigurePreviewPopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Each of these getters calls findViewById on every access instead of caching the view.
     */
    private val single: CheckOptionView get() = findViewById(R.id.single)
    private val backgrounds: CheckOptionView get() = findViewById(R.id.backgrounds)
    private val cloth: CheckOptionView get() = findViewById(R.id.cloth)
    private val image: ImageView get() = findViewById(R.id.image)
    private val images: RecyclerView get() = findViewById(R.id.images)
    private val title: TextView get() = findViewById(R.id.title)
    private val actionText: TextView get() = findViewById(R.id.actionText)
    private val extraRegion: View get() = findViewById(R.id.extraRegion)
    private val mustChooseRegion: View get() = findViewById(R.id.mustChooseRegion)
    private val discountIcon: View get() = findViewById(R.id.discountIcon)

    var onHide: (() -> Unit)? = null
    /**
     * Called with cloth.checked first and then backgrounds.checked.
     */
    var onCommit: ((Boolean, Boolean) -> Unit)? = null

    private lateinit var spec: FigureResult
    /**
     * Index into BitmapCache.backgroundResponse.result that picks the background for the
     * single-photo preview.
     */
    private var position = 0
    private lateinit var adapter: ImageFigureAdapter

    init {
        inflate(context, R.layout.preview_figure_popup, this)
        findViewById<ImageView>(R.id.hide).setOnClickListener {
            hide(300)
        }
    }

    private fun show() = this.slide(0, 300)

    private fun showAll() {
        single.uncheck()
        backgrounds.check()

        showImageList()
        showStoragePrice()
    }

    private fun showImage(bitmap: Bitmap) {
        image.visibility = View.VISIBLE
        image.setImageBitmap(bitmap)

        // Removing the layout manager stops the list from laying out items. showImageList restores
        // it by installing a new ZoomManager.
        images.layoutManager = null
    }

    private fun showImageList() {
        image.visibility = View.GONE

        images.layoutManager = ZoomManager(context, LinearLayoutManager.HORIZONTAL)
        images.post {
            // Scrolls to the smaller of 2 and half the item count. For example, 5 items give 2, 3
            // give 1 and 1 gives 0. The post delays the scroll until after the new layout manager
            // takes effect.
            val top = min(2, adapter.itemCount / 2)
            images.smoothScrollToPosition(top)
        }
    }

    private fun showSingle() {
        single.check()
        backgrounds.uncheck()

        // These assertions throw if the original photo, the background response or the bitmap for
        // that name is not cached yet.
        val width = BitmapCache.originalBitmap?.width!!
        val height = BitmapCache.originalBitmap?.height!!

        val result = BitmapCache.backgroundResponse?.result!!

        val bitmap = BitmapCache.backgroundBitmaps[result[position].name]!!
        // The background is composed at the original photo's size, and the result is stored in
        // BitmapCache before it is shown.
        val processed = BitmapCache.store(ImageProcessor.compose(width, height, bitmap))
        showImage(processed)

        showStoragePrice()
    }

    private fun showStoragePrice() {
        val isLoadAll = backgrounds.checked

        single.initView(
            AppStore.singlePrice,
            "（单张电子照+排版电子照）".takeIf { spec.is_print } ?: "（电子照）")

        val total = BitmapCache.backgroundBitmaps.size
        // The third argument grows with the number of backgrounds. For example, 4 backgrounds give
        // 1200.
        backgrounds.initView(
            AppStore.multiPrice,
            "（${total}种背景色）",
            300 * total)

        // The shown price follows the backgrounds check state, not the single option.
        val storageTotal = when {
            isLoadAll -> AppStore.multiPrice
            else -> AppStore.singlePrice
        }

        actionText.text = "¥${MoneyUtils.formatPrice(storageTotal)} 支付"
    }

    /**
     * Toggles only extraRegion. The argument must be non-null because of the assertion.
     */
    fun showCloth(show: Boolean? = true) {
        if(show!!){
            extraRegion.visibility = View.VISIBLE
        }else{
            extraRegion.visibility = View.GONE
        }
    }

    fun hide(duration: Int) {
        this.slide(height, duration)
        // onHide runs as soon as the slide has been started.
        onHide?.invoke()
    }

    fun initView(spec: FigureResult, position: Int, view : MvpView) {
        this.spec = spec
        this.position = position

        title.text = spec.name

        when {
            // adapter is assigned only here. Without a cached response, an error is reported and
            // adapter stays unassigned.
            BitmapCache.backgroundResponse?.result != null -> {
                adapter = ImageFigureAdapter(
                    context,
                    BitmapCache.backgroundResponse?.result!!, view)
                images.adapter = adapter

                // Snaps the list so that one item settles at a time.
                PagerSnapHelper().attachToRecyclerView(images)
            }
            else -> ErrorReporter.report(Throwable("数据获取失败，请重新制作"))
        }
    }

    fun showStorage() {
        mustChooseRegion.visibility = View.VISIBLE

        show()
        single.check()

        single.setOnClickListener {
            // Clicks on an option that is already checked are ignored.
            if (!single.checked) {
                showSingle()
            }
        }

        val result = BitmapCache.backgroundResponse?.result!!
        when {
            result.size > 1 -> {
                backgrounds.visibility = View.VISIBLE
                discountIcon.visibility = View.VISIBLE
                backgrounds.setOnClickListener {
                    if (!backgrounds.checked) {
                        // This only registers a select-all listener on the adapter. The switch to
                        // showAll happens when the adapter calls it.
                        adapter.setOnSelectAll { showAll() }
                    }
                }

                // With several backgrounds, both options are offered and the preview starts as the
                // single composed photo.
                showSingle()
            }
            else -> {
                backgrounds.visibility = View.GONE
                discountIcon.visibility = View.GONE
                // With one background, the raw background bitmap is stored and shown without being
                // composed.
                showImage(BitmapCache.store(BitmapCache.backgroundBitmaps[result[position].name]))
            }
        }

        showStoragePrice()

        actionText.setOnClickListener {
            onCommit?.invoke(cloth.checked, backgrounds.checked)
        }
    }
}
