/*
 * Previews a cut-out ID photo on its chosen background and turns it into a server order for saving
 * or printing. onCreate reads the intent extras through init, wires the storage and printing
 * buttons and sets the popup callbacks, whose onHide redraws both previews from BitmapCache using
 * position. Both buttons go through make, which requests a serial number for spec and imageKey and
 * passes the collected responses to a callback. Printing then fetches print info per order, while
 * storage opens the serial number or payment screen depending on AppStore.config.type. isShowing
 * lets Back close the popup before leaving.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.EventLogger
import com.cymezo.idPhotoVerify.util.BitmapCache
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageProcessor
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResult
import com.cymezo.idPhotoVerify.model.http.HighPhotoResult
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.view.FigurePreviewPopup
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

import io.reactivex.Observable

class FigurePreviewActivity : BaseActivity() {

    /**
     * Index into BitmapCache.backgroundResponse results for the selected background, sent as
     * backNumber; requests use -1 instead when several backgrounds are ordered.
     */
    private var position = 0

    /**
     * Set when the storage popup is opened and cleared in onHide, so onBackPressed knows whether
     * to close the popup or the screen.
     */
    private var isShowing: Boolean = false

    /**
     * Assigned in init, which onCreate calls before any listener can read it; earlier access
     * throws.
     */
    private lateinit var spec: FigureResult

    private lateinit var imageKey: String

    override fun getViewId() = R.layout.activity_new_preview_figure

    /**
     * Skipped when printing is disabled; the spec list result is discarded and only errors are
     * reported.
     */
    private fun defaultPrice() {
        if (AppStore.config.isPrintDisabled()) return
        disposables().add(baseService.specList()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ }, { ErrorReporter.report(it) })
        )
    }

    private fun init() {
        // The !! calls make both "spec" and "image key" mandatory extras; a caller that omits
        // either crashes here.
        spec = intent.getParcelableExtra("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        // Specs that cannot be printed hide the print button, paper preview and hint.
        if (!spec.is_print) {
            findViewById<FrameLayout>(R.id.printing).visibility = View.GONE
            findViewById<ImageView>(R.id.paperPreview).visibility = View.GONE
            findViewById<TextView>(R.id.hint).visibility = View.GONE
        }
        position = intent.getIntExtra("currentPosition", 0)
        // The popup gets spec and position before onCreate attaches its callbacks.
        findViewById<FigurePreviewPopup>(R.id.popup).initView(spec, position, this)
    }

    /**
     * The next button reads as replay (see setNextAction), so it asks for confirmation and then
     * returns to the camera with the same spec.
     */
    override fun onNextPressed() {
        TwoButtonAlertDialog.Builder(context()).title("确定重新拍摄吗？")
                .message("当前制作的证件照尚未保存。")
                .ok(getString(R.string.replay)) {
                    startActivity(Intent(this, CameraFigureActivity::class.java).putExtra("spec", spec))
                }.build().show()
    }

    override fun setNextAction() {
        setNext(getString(R.string.replay))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("预览照")
        init()
        defaultPrice()

        findViewById<FrameLayout>(R.id.storage).setOnClickListener{
            EventLogger.onEvent("13")
            // For config types containing this marker, storage skips the popup and orders directly
            // with a single background.
            if (AppStore.config.type.contains("ERCUN_ID_PHOTO"))
                onPostOrder(false, false)
            else {
                findViewById<FigurePreviewPopup>(R.id.popup).showStorage()
                isShowing = true
            }
        }
        findViewById<FrameLayout>(R.id.printing).setOnClickListener{onPrinting()}
        findViewById<FigurePreviewPopup>(R.id.popup).showCloth(false)
        // post defers hiding until the popup is attached and laid out.
        findViewById<FigurePreviewPopup>(R.id.popup).post { findViewById<FigurePreviewPopup>(R.id.popup).hide(0) }
        findViewById<FigurePreviewPopup>(R.id.popup).onCommit = { clothed, multiBackdrops -> onPostOrder(false, multiBackdrops) }
        findViewById<FigurePreviewPopup>(R.id.popup).onHide = {
            isShowing = false
            if (BitmapCache.originalBitmap != null)
            {
                // Composite the selected background under the current cut-out and show it.
                val w = BitmapCache.originalBitmap?.width!!
                // The lookup key is the name of the background entry at position, e.g. position 2
                // selects result[2].name; a missing response or bitmap throws through !!.
                val h = BitmapCache.originalBitmap?.height!!
                val colored = ImageProcessor.compose(w, h, BitmapCache.backgroundBitmaps[BitmapCache.backgroundResponse?.result!![position].name]!!)
                findViewById<ImageView>(R.id.singlePreview).setImageBitmap(BitmapCache.store(colored))
                findViewById<ImageView>(R.id.paperPreview).setImageBitmap(BitmapCache.composePaper(spec))
            }
            else{
                // Without an original bitmap there is nothing to composite, so the error is
                // reported and the screen closes.
                ErrorReporter.report(Throwable("图片获取失败，请重新制作"))
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // While the popup is open, Back only hides it.
        if (isShowing) findViewById<FigurePreviewPopup>(R.id.popup).hide(300)
        else super.onBackPressed()
    }

    /**
     * concatMap sends the print info requests one at a time in order, filling list; on completion
     * it refers to make's list, so the PrintRequest uses the first order's serial number. An error
     * skips completion, so no print page opens.
     */
    private fun onPrinting() {
        make(true, false) {
            val list = ArrayList<PrintResponse>()
            disposables().add(
                    Observable.fromIterable(it).concatMap{
                        baseService.getPrintInfo(it.result!!.serialNumber, 1, 0).map(ResponseMapper()).compose(RxSchedulers.applySchedulers())
                    }.compose(RxSchedulers.applySchedulers())
                            .doOnSubscribe { showLoading("加载中") }
                            .doOnTerminate { hideLoading() }
                            .subscribe({ list.add(it) }, { ErrorReporter.report(it) }) {
                                PrintingWebActivity.start(this, list, arrayListOf(
                                        PrintRequest(it[0].result!!.serialNumber, 0, true)
                                ))
                            }
            )
        }
    }

    private fun onPostOrder(clothed: Boolean, multiBackdrops: Boolean) {
        // For ERCUN types multiBackdrops is forced true, so the request carries background -1 and
        // a high-photo entry.
        make(false, AppStore.config.type.contains("ERCUN_ID_PHOTO") || multiBackdrops) {
            Logger.log(it.toString())
            if (AppStore.config.type.contains("ERCUN_ID_PHOTO")) startActivity(Intent(this, SerialNumberActivity::class.java).apply {
                putExtra("backNumber", position)
                putExtra("beautify", true)
                putExtra("clothed", clothed)
                // This screen receives the whole result object, while toPay passes only its
                // serialNumber.
                putExtra("serialNumber", it[0].result!!)
                putExtra("spec", spec)
                putExtra("type", "figure")
            })
            else toPay(clothed, multiBackdrops, it[0].result!!)
        }
    }

    private fun toPay(clothed: Boolean, multiBackdrops: Boolean, result: FigureSerialNumberResult) {
        startActivity(Intent(this@FigurePreviewActivity, PaymentActivity::class.java).apply {
            putExtra("pay from", "Preview")
            // -1 tells payment that all backgrounds were ordered rather than one index.
            putExtra("backNumber", if (multiBackdrops) -1 else position)
            putExtra("beautify", true)
            putExtra("clothed", clothed)
            // Picks the beautified or original smudge result according to multiBackdrops.
            putExtra("SMUDGE_RESULT", if (multiBackdrops) AppStore.config.smudgeResultBeautify() else AppStore.config.smudgeResultOriginal())
            putExtra("serialNumber", result.serialNumber)
            putExtra("spec id", spec.spec_id)
            putExtra("spec name", spec.name)
        })
    }

    /**
     * Sends one order request and collects each mapped response into list; action runs only on
     * completion, never after an error, and hideLoading runs on either terminal event. For
     * example, a non-ERCUN order at position 3 without multiple backdrops sends background 3 and a
     * null high-photo list.
     */
    private fun make(isPrinting: Boolean, multiBackdrops: Boolean, action: (List<FigureSerialNumberResponse>) -> Unit) {
        showLoading("加载中")
        val list = ArrayList<FigureSerialNumberResponse>()
        disposables().add(
                baseService.getFigureOrder(FigureSerialNumberRequest(
                        spec.spec_id.toString()
                        , imageKey
                        , if (multiBackdrops) -1 else position
                        ,if (AppStore.config.type.contains("ERCUN_ID_PHOTO")) listOf(HighPhotoResult(spec.spec_id, imageKey)) else null

                ))
                        .map(ResponseMapper())
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe { showLoading("加载中") }
                        .doOnTerminate { hideLoading() }
                        .subscribe({ list.add(it) }, { ErrorReporter.report(it) }, { action(list) })
        )
    }
}
