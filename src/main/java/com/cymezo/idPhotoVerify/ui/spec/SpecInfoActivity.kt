/*
 * Shows the details of one ID-photo spec passed in through the intent and sends the user on to
 * either the camera or photo detection. initEvent reads the "spec" and "activity_switch" extras,
 * fills the print, custom-text, size, color and format rows, and wires the buttons. The
 * face-parameter list starts collapsed and toggles through hideOrShowItem. Taking a photo first
 * asks for the camera permission and then for write storage. Only when both are granted does
 * CameraActivity open, and a denial at either step goes to toSystemSettings.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity
import com.cymezo.idPhotoVerify.util.ColorResolver
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView
import com.umeng.analytics.MobclickAgent

class SpecInfoActivity : ImageCheckerActivity() {
    override fun getViewId(): Int {
        // The SpecInfo event is counted here, separately from event "9" that initEvent logs.
        MobclickAgent.onEvent(this, CountClick.SpecInfo.key)
        return R.layout.activity_spec_info
    }

    // 0 表示选择照片去检测，否则去拍照
    private var checkOrTake = 1

    /**
     * Fallback label for the next action, used when nextButton is not a Button.
     */
    private var next: TextView? = null

    private var album: View? = null
    private var nextButton: View? = null
    private var print: View? = null

    override fun initEvent() {
        MobclickAgent.onEvent(this, "9")
        nextButton = findViewById(R.id.nextButton)
        next = findViewById(R.id.next)
        album = findViewById(R.id.album)
        print = findViewById(R.id.print)
        // Later code dereferences spec with !!, so the activity expects the "spec" extra to be
        // present.
        spec = intent.getParcelableExtra<Spec>("spec")
        // A missing extra defaults to 1, meaning take a photo.
        checkOrTake = intent.getIntExtra("activity_switch", 1)
        (print as? TextView)?.let {
            val spec = this.spec!!
            if (spec.photoParams.isPrint) {
                it.text = "打印纸质照"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    ColorResolver.getDrawable(this, R.drawable.spec_info_yes),
                    null,
                    null,
                    null
                )
            } else {
                it.text = "打印纸质照"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    ColorResolver.getDrawable(this, R.drawable.spec_info_no),
                    null,
                    null,
                    null
                )
            }
        }
        findViewById<TextView>(R.id.customTxt)?.let {
            val spec = this.spec!!
            // Comparing with true treats a null flag as not allowed.
            if (spec.photoParams.can_custom_text == true) {
                it.text = "添加文字"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    ColorResolver.getDrawable(this, R.drawable.spec_info_yes),
                    null,
                    null,
                    null
                )

            } else {
                // Hiding the spacer as well keeps an empty gap from remaining where the label was.
                it.visibility = View.GONE
                findViewById<Space>(R.id.space1).visibility = View.GONE
                it.text = "添加文字"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    ColorResolver.getDrawable(
                        this,
                        R.drawable.spec_info_no
                    ), null, null, null
                )
            }
        }
        // This must run after spec and checkOrTake are read above, because it uses both.
        setNormalSpecData()

        findViewById<TextView>(R.id.specInfoSwitch).setOnClickListener {
            hideOrShowItem()
        }

        nextButton?.setOnClickListener {
            checkOrTakePic()
        }
        // This always starts the camera permission chain, even when checkOrTake is 0.
        findViewById<TextView>(R.id.permission).setOnClickListener {
            checkPermission()
        }
        (album)?.setOnClickListener {
            // 选择相册
            CameraActivity.pickFromAlbum(this, spec)
        }
    }

    private fun checkOrTakePic() {
        // With 0, no permission is requested here and DetectActivity receives the spec.
        if (checkOrTake == 0) {
            val intent = Intent(this, DetectActivity::class.java)
            intent.putExtra("spec", spec)
            this.startActivity(intent)
        } else {
            checkPermission()
        }
    }

    /**
     * The write-storage request is chained inside the success callback, so both permissions are
     * asked in order and takePic runs only after the second is granted.
     */
    private fun checkPermission() {
        permissionHelper.request(PermissionHelper.Code.REQUEST_CAMERA, Manifest.permission.CAMERA,
            {
                checkPermissionWrite()
            },
            {
                toSystemSettings()
            }, "需要使用相机权限用来制作证件照的照片")
    }

    private fun checkPermissionWrite() {
        permissionHelper.request(PermissionHelper.Code.REQUEST_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            {
                takePic()
            },
            {
                toSystemSettings()
            }, "需要使用文件权限用来制作证件照的照片")
    }

    /**
     * Starts true so that the first call from setNormalSpecData flips it to false, which means the
     * list opens collapsed.
     */
    private var isShown = true

    private fun hideOrShowItem() {
        isShown = !isShown
        val spec = this.spec!!
        val faceParams = spec.faceParams
        if (isShown) {
            findViewById<TextView>(R.id.extras).text = faceParams.joinToString("\n")
            findViewById<TextView>(R.id.specInfoSwitch).text = "收起选项"
        } else {
            // For example, with 8 face parameters the collapsed view shows the first 5 and the
            // switch reads 查看其余3项. Clicking it shows all 8 and changes the label to 收起选项.
            findViewById<TextView>(R.id.extras).text = faceParams.take(5).joinToString("\n")
            findViewById<TextView>(R.id.specInfoSwitch).text = "查看其余${faceParams.size - 5}项"
            // With five or fewer face parameters nothing is hidden, so there is nothing to expand.
            findViewById<TextView>(R.id.specInfoSwitch).visibility = if (faceParams.size > 5) View.VISIBLE else View.GONE
        }
    }

    private fun setNormalSpecData() {
        // Only this block is guarded against a null spec, because hideOrShowItem below still uses
        // spec!!.
        spec?.let {
            hideOrShowFile(it.fileSizeString)
            val photoParams = it.photoParams
            setTitle(photoParams.specName)
            findViewById<ColorListView>(R.id.colorList).setColors(
                photoParams.backgroundColor,
                R.layout.color_item_smaller
            )
            findViewById<TextView>(R.id.pxInfo).text = it.pxString
            findViewById<TextView>(R.id.paperInfo).text = it.mmString
            val format = photoParams.format
            // A null or empty format hides both the title and the value row.
            if (format.isNullOrEmpty()) {
                findViewById<TextView>(R.id.formatTitle).visibility = View.GONE
                findViewById<TextView>(R.id.formatInfo).visibility = View.GONE
            } else
                findViewById<TextView>(R.id.formatInfo).text = photoParams.format
        }
        // This is the initial toggle that produces the collapsed list.
        hideOrShowItem()
        // In detection mode the album entry is hidden and the main action is relabelled. Because
        // nextButton may be a Button or some other View, the label goes onto whichever one carries
        // text.
        if (checkOrTake == 0) {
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
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("spec", spec)
        this.startActivity(intent)
    }


    private fun addAdView(ads: List<View>) {
        findViewById<FrameLayout>(R.id.container).removeAllViews()
        ads.forEachIndexed { index, view ->
            findViewById<FrameLayout>(R.id.container).addView(view, index)
        }
    }

    /**
     * An empty size string hides the file title and value. Otherwise only the value text is set.
     */
    private fun hideOrShowFile(string: String) {
        if (string.isEmpty()) {
            findViewById<TextView>(R.id.fileTitle).visibility = View.GONE
            findViewById<TextView>(R.id.fileInfo).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.fileInfo).text = string
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
