/*
 * Shows whether a photo picked from the album passes a spec, and sends the user on from there.
 * initEvent attaches a DetectPresenter, reads the spec from the intent and calls pickPhoto.
 * pickPhoto registers one-shot ImageChecker listeners: the image listener stores the image in
 * DetectImageStore and passes it to ImageChecker.checkImage, and the key listener hands the key it
 * receives, with the spec id, to the presenter. The presenter answers through onGetCheckResult,
 * which records the verdict, redraws the result views and reveals both buttons.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.content.Intent
import android.view.View

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.util.ActivityLauncher
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class DetectActivity : ImageCheckerActivity(), DetectView {
    /**
     * Each access calls findViewById again; none of these views is cached.
     */
    private val resultButton: Button get() = findViewById(R.id.resultButton)
    private val loadMore: View get() = findViewById(R.id.loadMore)
    private val resultImage: ImageView get() = findViewById(R.id.resultImage)
    private val resultText: TextView get() = findViewById(R.id.resultText)


    /**
     * Holds the verdict of the last result and stays false until the first one arrives;
     * checkOrTake branches on it.
     */
    private var isOk: Boolean = false
    private lateinit var shareDialog: ShareDialog
    /**
     * Kept only so it can be forwarded to the detail screen, and null until onGetCheckResult runs.
     */
    private var checkResult: CheckResult? = null
    private var presenter: DetectPresenter? = null

    override fun initUI() {
        resultButton.visibility = View.GONE
        loadMore.visibility = View.GONE

        // The dialog's callback calls ActivityLauncher.launch with this activity; onGetCheckResult
        // shows the dialog after every result.
        shareDialog = ShareDialog(this) {
            ActivityLauncher.launch(this)
        }
    }

    override fun getViewId(): Int {
        return R.layout.activity_detection_result
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun initEvent() {
        setTitle(getString(R.string.detection_result_title))

        // The presenter is attached before pickPhoto runs, so the key listener can reach it;
        // onDestroy detaches it.
        presenter = DetectPresenter().also { it.attachView(this) }

        // The key listener and both outgoing intents read this spec, and the key listener uses !!,
        // so an intent without a "spec" extra makes that listener throw.
        spec = intent.getParcelableExtra("spec")

        resultButton.setOnClickListener {
            checkOrTake()
        }
        loadMore.setOnClickListener {
            loadMore()
        }
        pickPhoto()
    }

    private fun pickPhoto() {
        // 拿到图片key后请求检测结果
        ImageChecker.setKeyListener { key ->
            presenter?.checkPhoto(spec!!.photoParams.specId, key)
            // Cleared after the first key, so a later key cannot start a second check for the same
            // pick; each pickPhoto call registers it again.
            ImageChecker.setKeyListener(null)
        }

        // 保存图片供详情页显示, 并开始检测
        ImageChecker.setImageListener { image ->
            DetectImageStore.image = image
            ImageChecker.checkImage(this, image)
            // The listener is cleared after one image, so each photo asked for is stored and
            // checked once.
            ImageChecker.setImageListener(null)
        }
        // Both listeners are registered before the album opens, so they are in place when the
        // chosen image comes back.
        openAlbum()
    }

    private fun checkOrTake() {
        // When the photo passed, the button does not navigate; it asks for another photo.
        if (isOk) {
            pickPhoto()
        } else {// 检测不通过, 去拍摄
            val takeIntent = Intent(this, CameraActivity::class.java)
            takeIntent.putExtra("spec", spec)
            startActivity(takeIntent)
        }
    }

    override fun onGetCheckResult(result: CheckResult) {
        checkResult = result
        // check is nullable, and !! throws if the result carries no verdict.
        isOk = result.check!!
        reloadView()
        resultButton.visibility = View.VISIBLE
        loadMore.visibility = View.VISIBLE
        shareDialog.show()
    }

    /**
     * 更新UI
     */
    private fun reloadView() {
        if (isOk) {
            resultImage.setImageResource(R.drawable.pass_img)
            resultText.text = "检测通过，照片合格"
            resultText.setTextColor(resources.getColor(R.color.check_ok))
            resultButton.text = "继续检测另一张照片"
        } else {
            resultImage.setImageResource(R.drawable.fail_img)
            resultText.text = "检测不通过，照片不合格"
            resultText.setTextColor(resources.getColor(R.color.check_fail))
            resultButton.text = "去拍合格的证件照"
        }
    }

    /**
     * 点击跳转到检测详情
     */
    private fun loadMore() {
        val detailIntent = Intent(this, DetectDetailActivity::class.java)
        detailIntent.putExtra("spec", spec)
        // The keys "spec" and "check result" must match the ones DetectDetailActivity reads;
        // loadMore stays GONE until onGetCheckResult, so checkResult is already set here.
        detailIntent.putExtra("check result", checkResult)
        startActivity(detailIntent)
    }
}
