/*
 * Lets the user pick a photo, sends it through the presenter, and shows the returned image for one
 * of six backdrops, then opens cropping or payment for the chosen one. A picked photo reaches the
 * presenter through ImageChecker's key listener, and the presenter answers through
 * onGetChangeResult, which stores the result and sets imageLoaded. currentPosition is shared
 * state: it indexes both the local colors list and result.fileNameList. Actions that need a result
 * go through checkImageLoaded, which opens the picker instead when no result has arrived yet.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.ChangeBackground
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView
import com.umeng.analytics.MobclickAgent

class ChangeBackgroundActivity : ImageCheckerActivity(), ChangeBackgroundView {

    /**
     * Created and attached in initEvent and detached in onDestroy; the safe calls skip work when
     * it is null.
     */
    private var presenter: ChangeBackgroundPresenter? = null

    /**
     * Set only by onGetChangeResult; the !! uses are reached only through checkImageLoaded or the
     * order that the guarded storage button starts.
     */
    private var result: ChangeBackground? = null
    /**
     * A swatch tapped before any result is still remembered, e.g. tapping the third swatch stores
     * 2, so onGetChangeResult later shows index 2 of fileNameList.
     */
    private var currentPosition: Int = 0

    /**
     * Becomes true on the first result and is never reset, so later picks replace the result
     * without hiding the current image.
     */
    private var imageLoaded = false

    override fun initEvent() {
        // Starts with the placeholder group shown and the image and pay region hidden; selectColor
        // swaps them once an image has loaded.
        findViewById<ImageView>(R.id.image).visibility = View.GONE
        findViewById<LinearLayout>(R.id.group2).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.payRegion).visibility = View.INVISIBLE

        presenter = ChangeBackgroundPresenter().also { it.attachView(this) }

        findViewById<Button>(R.id.crop).setOnClickListener {
            checkImageLoaded { toCrop() }
        }

        findViewById<ImageView>(R.id.choose).setOnClickListener { chooseImage() }

        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        findViewById<Button>(R.id.storage).setOnClickListener {
            checkImageLoaded {
                // The request carries the result's serial number and the selected backdrop index.
                presenter?.confirmOrder(
                    ConfirmOrderRequest(
                        result!!.serialNumber,
                        true,
                        currentPosition,
                        "",
                        false
                    )
                )
            }
        }

        // Before a result exists, a tap only records the position and reports a prompt instead of
        // loading.
        findViewById<ColorListView>(R.id.backdrops).setColors(colors, R.layout.color_item_bigger_change, {
            if (imageLoaded)
                selectColor(it)
            else {
                currentPosition = it
                ErrorReporter.report("请选择图片")
            }
        }, null)

        findViewById<ImageView>(R.id.image).setOnClickListener {
            checkImageLoaded()
        }
    }

    override fun onPhoto(photo: Bitmap) {
        // Set for each picked image: uploads it once, then unregisters the callback, so a photo
        // picked on another screen is not uploaded from this one.
        ImageChecker.setKeyListener { imageKey ->
            presenter?.uploadImage(imageKey)
            ImageChecker.setKeyListener(null)
        }
        super.onPhoto(photo)
    }

    /**
     * With no action, as from the image click, it only opens the picker when nothing is loaded and
     * does nothing otherwise.
     */
    private fun checkImageLoaded(action: (() -> Unit)? = null) {
        if (imageLoaded)
            action?.invoke()
        else
            this.chooseImage()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun getViewId(): Int {
        return R.layout.activity_change_background
    }

    override fun initUI() {
    }

    private fun toCrop() {
        MobclickAgent.onEvent(this, CountClick.Replace22Crop.key)
        val intent = Intent(
            this,
            CropPreviewActivity::class.java
        )
        intent.putExtra("replace", true)
        // Passes the file for the selected backdrop, so the crop screen works on the image
        // currently shown.
        intent.putExtra("image url", result!!.fileNameList[currentPosition])
        startActivity(intent)
    }

    override fun orderGenerated(confirmedOrder: ConfirmedOrder) {
        toPay(confirmedOrder.orderId!!)
    }

    override fun onGetChangeResult(result: ChangeBackground) {
        this.result = result
        imageLoaded = true

        // Shows whatever backdrop was selected before or during the upload.
        selectColor(currentPosition)
    }

    private fun selectColor(position: Int) {
        currentPosition = position
        checkImageLoaded {
            // The visibility swap runs only in the onLoaded callback, so the placeholder stays
            // visible until the image is actually displayed.
            ImageLoader(context()).load(result!!.fileNameList[position])
                .onLoaded {
                    findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.group2).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.payRegion).visibility = View.VISIBLE
                }
                .into(findViewById(R.id.image))
        }
    }

    private fun toPay(orderId: String) {
        MobclickAgent.onEvent(this, CountClick.PayReplacePhoto.key)
        val intent = Intent(
            this,
            PaymentActivity::class.java
        )

        intent.putExtra("spec id", -1)
        intent.putExtra("serialNumber", result!!.serialNumber)
        // Name and index both come from currentPosition, so they match the image on screen.
        intent.putExtra("spec name", colors[currentPosition].colorName)
        intent.putExtra("backNumber", currentPosition)
        intent.putExtra("SMUDGE_RESULT", AppStore.config.smudgeResultOriginal())
        intent.putExtra("pay from", "replace")
        intent.putExtra("order id", orderId)
        startActivity(intent)
    }

    fun getNavigationBarHeight(): Int {
        if (ViewConfiguration.get(this).hasPermanentMenuKey() ||
            KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        ) {
            // Devices with a permanent menu key or a hardware back key report no navigation bar
            // height.
            return 0
        } else {
            val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Leave the screen when image selection was cancelled
        if (resultCode != Activity.RESULT_OK) {
            onBackPressed()
            return
        }
        // Only successful results reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On 21 and above the app draws a transparent status bar with the light-status-bar flag;
        // on 19 and 20 it falls back to a translucent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * List order defines the backdrop index sent in orders and used to index fileNameList, so
     * reordering changes which server image each swatch picks. Each entry holds a name and two
     * values; only the last two entries use two different values.
     */
    private val colors = listOf(
        Backdrop("蓝色背景",  4427483,  4427483),
        Backdrop("白色背景", 16777215, 16777215),
        Backdrop("红色背景",       0xFF0000, 0xFF0000),
        Backdrop("深蓝色背景",  3379122,  3379122),
        Backdrop("灰色背景",  14935525,  16316664),
        Backdrop("渐变蓝色背景", 6731250, 13429244)

    )

}
