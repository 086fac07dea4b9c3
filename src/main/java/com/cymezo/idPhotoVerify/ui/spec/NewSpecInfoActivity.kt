/*
 * Shows the details of one ID-photo spec, read from the "spec" intent extra, and sends the user on
 * to either photo detection or the camera. initEvent reads the spec and the "activity_switch"
 * mode, fills the print/save labels and spec fields, wires the click handlers, builds the ad
 * carousel and then starts its timer. The carousel needs that order: initAds fills adImages, and
 * showAdDots reads it to decide whether to show or rotate the list. The isShown flag is shared by
 * the expand/collapse switch and the initial render. The auto-scroll subscription lives in
 * adDisposable until onDestroy disposes it.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity
import com.cymezo.idPhotoVerify.util.ColorResolver
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView
import com.cymezo.idpicture.ui.activity.spec.GuideAdapter
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class NewSpecInfoActivity : ImageCheckerActivity() {
    private var adDisposable: Disposable? = null
    private var adImages = ArrayList<Int>()
    private var adPosition = 0
    private val scrollInterval = 5L
    private var adAdapter: GuideAdapter? = null
    private var next: TextView? = null
    private var album: View? = null
    private var print: View? = null
    private var nextButton: View? = null
    private var activitySwitch = 1 //0是跳转到检测界面，1是跳转到拍照界面
    private var isShown = true

    override fun initEvent() {
        MobclickAgent.onEvent(this, "9")
        nextButton = findViewById<View>(R.id.nextButton)
        next = findViewById(R.id.next)
        album = findViewById<View>(R.id.album)
        print = findViewById<View>(R.id.print)
        // spec must be present: the print label and hideOrShowItem both dereference it with !!, so
        // a missing extra throws here at startup.
        spec = intent.getParcelableExtra("spec")
        // A missing extra defaults to 1, the camera path.
        activitySwitch = intent.getIntExtra("activity_switch", 1)
        (print as? TextView)?.apply {
            if (spec!!.photoParams.isPrint) {
                text = "支持打印纸质照"
                setCompoundDrawablesWithIntrinsicBounds(ColorResolver.getDrawable(this@NewSpecInfoActivity, R.drawable.spec_info_yes), null, null, null)
            } else {
                text = "不支持打印纸质照"
                setCompoundDrawablesWithIntrinsicBounds(ColorResolver.getDrawable(this@NewSpecInfoActivity, R.drawable.spec_info_no), null, null, null)
            }
        }

        (findViewById<View>(R.id.save) as? TextView)?.apply {
            text = "支持保存电子照"
            setCompoundDrawablesWithIntrinsicBounds(ColorResolver.getDrawable(this@NewSpecInfoActivity, R.drawable.spec_info_yes), null, null, null)
        }
        // setNormalSpecData ends with hideOrShowItem, which flips isShown from true to false, so
        // the face-parameter list first appears collapsed.
        setNormalSpecData()

        findViewById<TextView>(R.id.specInfoSwitch).setOnClickListener {
            hideOrShowItem()
        }
        nextButton?.setOnClickListener { checkOrTakePic() }
        // Unlike nextButton, this handler ignores activitySwitch and always starts the permission
        // chain that ends in the camera.
        findViewById<TextView>(R.id.permission).setOnClickListener { checkPermission() }
        album?.setOnClickListener { CameraActivity.pickFromAlbum(this, spec) }

        initAds()
        showAdDots()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval ticks, whose handler looks up views on this activity.
        adDisposable?.dispose()
    }

    override fun getViewId(): Int {
        // Records the analytics event each time the layout id is requested.
        MobclickAgent.onEvent(this, CountClick.SpecInfo.key)
        return R.layout.activity_new_spec_info
    }

    private fun checkOrTakePic() {
        // Mode 0 opens detection directly, with no camera or storage permission request.
        if (activitySwitch == 0) {
            Intent(this, DetectActivity::class.java).apply {
                putExtra("spec", spec)
                startActivity(this)
            }
        } else {
            checkPermission()
        }
    }

    private fun checkPermission() {
        // Camera access is requested first; storage is asked for only after it is granted, and
        // takePic runs only when both are granted. A denial at either step goes to
        // toSystemSettings.
        permissionHelper.request(
                PermissionHelper.Code.REQUEST_CAMERA,
                Manifest.permission.CAMERA,
                { checkPermissionWrite() },
                { toSystemSettings() },
                "需要使用相机权限用来制作证件照的照片")
    }

    private fun checkPermissionWrite() {
        permissionHelper.request(
                PermissionHelper.Code.REQUEST_WRITE_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                { takePic() },
                { toSystemSettings() },
                "需要使用文件权限用来制作证件照的照片")
    }

    private fun setNormalSpecData() {
        spec?.let { spec ->
            hideOrShowFile(spec.fileSizeString)

            val specInfo = spec.photoParams
            setTitle(specInfo.specName)
            findViewById<ColorListView>(R.id.colorList).setColors(specInfo.backgroundColor, R.layout.color_item_smaller)
            findViewById<TextView>(R.id.pxInfo).text = spec.pxString
            findViewById<TextView>(R.id.paperInfo).text = spec.mmString
            // Inside apply the receiver is the format value itself, which may be null or empty; in
            // that case both the title and the value rows are removed.
            specInfo.format.apply {
                if (isNullOrEmpty()) {
                    findViewById<TextView>(R.id.formatTitle).visibility = View.GONE
                    findViewById<TextView>(R.id.formatInfo).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.formatInfo).text = specInfo.format
                }
            }
        }
        hideOrShowItem()
        // In detection mode the album entry is hidden and the label changes. nextButton may be the
        // Button itself, or a container whose text lives in the separate next view.
        if (activitySwitch == 0) {
            album?.visibility = View.GONE
            if (nextButton is Button) {
                (nextButton as Button).text = "选择照片去检测"
            } else {
                next?.text = "选择照片去检测"
            }
        }
    }

    private fun takePic() {
        MobclickAgent.onEvent(this, CountClick.GoTakePhoto.key)
        Intent(this, CameraActivity::class.java).apply {
            putExtra("spec", spec)
            startActivity(this)
        }
    }

    private fun hideOrShowItem() {
        // The flag is toggled before rendering, so each call draws the opposite of the previous
        // state.
        isShown = !isShown
        val spec = this.spec!!
        val faceParams = spec.faceParams
        if (isShown) {
            findViewById<TextView>(R.id.extras).text = faceParams.joinToString(separator = "\n")
            findViewById<TextView>(R.id.specInfoSwitch).text = "收起选项"
        } else {
            // Collapsed view: with 8 entries the first 5 are shown and the switch reads "查看其余3项".
            findViewById<TextView>(R.id.extras).text = faceParams.take(5).joinToString(separator = "\n")
            findViewById<TextView>(R.id.specInfoSwitch).text = "查看其余" + (faceParams.size - 5) + "项"
            // With five or fewer entries nothing is hidden, so there is nothing to expand.
            findViewById<TextView>(R.id.specInfoSwitch).visibility = if (faceParams.size > 5) View.VISIBLE else View.GONE
        }
    }

    private fun hideOrShowFile(string: String) {
        // An empty size string removes both the file title and value rows rather than showing a
        // blank value.
        if (string.isEmpty()) {
            findViewById<TextView>(R.id.fileTitle).visibility = View.GONE
            findViewById<TextView>(R.id.fileInfo).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.fileInfo).text = string
        }
    }

    /**
     * 广告轮播开始
     */
    @SuppressLint("CheckResult")
    fun showAdDots() {
        // Relies on initAds having already filled adImages; with an empty list the carousel is
        // hidden.
        if (adImages.isEmpty()) {
            findViewById<RecyclerView>(R.id.ads).visibility = View.GONE
            return
        } else {
            findViewById<RecyclerView>(R.id.ads).visibility = View.VISIBLE
        }
        // A single image is shown but not rotated.
        if (adImages.size <= 1) {
            return
        }

        // The first tick fires after scrollInterval seconds, then every scrollInterval seconds
        // until the subscription is disposed.
        adDisposable = Observable.interval(scrollInterval, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    val layoutManager = findViewById<RecyclerView>(R.id.ads).layoutManager as LinearLayoutManager
                    // A tick that arrives while a scroll is still animating is skipped, so scrolls
                    // do not queue up.
                    if (!layoutManager.isSmoothScrolling) {
                        // The position is incremented before the scroll; onScrolled then
                        // overwrites it with the first visible item.
                        findViewById<RecyclerView>(R.id.ads).smoothScrollToPosition(++adPosition)
                    }
                }, { Logger.log(it) })

    }

    /**
     * 广告轮播初始化
     */
    fun initAds() {
        val ads = findViewById<RecyclerView>(R.id.ads)
        // A horizontal layout gives a side-scrolling carousel.
        ads.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adImages.clear()
        adImages.add(R.drawable.course_image_one)
        adImages.add(R.drawable.course_image_two)
        adImages.add(R.drawable.course_image_three)
        adImages.add(R.drawable.course_image_four)
        adAdapter = GuideAdapter(this, adImages)
        ads.adapter = adAdapter
        ads.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Keeps adPosition equal to the page actually on screen, so after a manual swipe
                // the next automatic step continues from there.
                adPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        })
        ads.isNestedScrollingEnabled = false
        // Makes each fling or automatic scroll settle on exactly one ad page.
        PagerSnapHelper().attachToRecyclerView(ads)
    }

}
