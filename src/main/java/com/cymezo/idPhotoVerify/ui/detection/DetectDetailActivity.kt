/*
 * Shows how a checked photo did against each requirement of its spec. The image comes from
 * DetectImageStore, and the spec and result come as intent extras under the keys "spec" and "check
 * result". The specResult list fills the RecyclerView through SpecResultAdapter. Fixed rows for
 * pixel size, paper size, file size and format show the spec's required value with a pass or fail
 * label, and a row is hidden when the spec gives no value for it.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.model.http.PhotoCheck
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

class DetectDetailActivity : BaseActivity() {

    private var spec: Spec? = null
    private var checkResult: CheckResult? = null

    override fun initUI() {
        setTitle(getString(R.string.detection_title))
        // The image is read from the shared DetectImageStore, not from the intent, so it is
        // whichever image DetectActivity stored last.
        findViewById<ImageView>(R.id.image).setImageBitmap(DetectImageStore.image)
        findViewById<RecyclerView>(R.id.detectResultList).layoutManager = LinearLayoutManager(this)
    }

    override fun initEvent() {
        spec = intent.getParcelableExtra("spec")
        checkResult = intent.getParcelableExtra("check result")
        // Each !! throws if an extra is missing, or if the result lacks specResult or photoCheck.
        findViewById<RecyclerView>(R.id.detectResultList).adapter = SpecResultAdapter(this, checkResult!!.specResult!!)
        initDetail(checkResult!!.photoCheck!!, spec!!)
    }

    override fun getViewId(): Int {
        return R.layout.activity_detection_info
    }

    private fun initDetail(check: PhotoCheck, spec: Spec) {
        // The pixel and paper rows both take check.pxAndMm, so they always show the same verdict.
        controlShowOrHide(
            findViewById(R.id.detection_info_px_tv_title),
            findViewById(R.id.detection_info_px_tv),
            findViewById(R.id.detection_info_px_result), spec.pxString, check.pxAndMm
        )
        controlShowOrHide(
            findViewById(R.id.detection_info_paper_title),
            findViewById(R.id.detection_info_paper_tv),
            findViewById(R.id.detection_info_paper_result), spec.mmString, check.pxAndMm
        )
        // File size has its own method because its pass flag is nullable, and a null flag also
        // hides the row.
        controlFileSize(spec, check.fileSize)
        controlShowOrHide(
            findViewById(R.id.detection_info_format_tv_title),
            findViewById(R.id.detection_info_format_tv),
            findViewById(R.id.detection_info_format_result), spec.photoParams.format, check.photoFormat
        )
    }

    /**
     * Hides all three views when nameValue is null or empty; for example, a spec with no format
     * hides the format row. Otherwise it fills in the value and the verdict, and leaves the title
     * text as the layout set it.
     */
    private fun controlShowOrHide(title: TextView, name: TextView, result: TextView, nameValue: String?, pass: Boolean) {
        if (nameValue == null || nameValue.isEmpty()) {
            title.visibility = View.GONE
            name.visibility = View.GONE
            result.visibility = View.GONE
        } else {
            name.text = nameValue
            changeTextColor(result, pass)
        }
    }

    private fun changeTextColor(tv: TextView, pass: Boolean) {
        // One flag sets both the label and the colour: true gives 通过 with check_ok, and false
        // gives 不通过 with check_fail.
        tv.text = if (pass) "通过" else "不通过"
        tv.setTextColor(resources.getColor(if (pass) R.color.check_ok else R.color.check_fail))
    }

    private fun controlFileSize(spec: Spec, pass: Boolean?) {
        val value = spec.fileSizeString
        // Unlike controlShowOrHide, the row is also hidden when the spec has a value but the check
        // gave no file-size verdict.
        if (value.isEmpty() || pass == null) {
            findViewById<TextView>(R.id.detection_info_file_len_tv_title).visibility = View.GONE
            findViewById<TextView>(R.id.detection_info_file_len_tv).visibility = View.GONE
            findViewById<TextView>(R.id.detection_info_file_len_result).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.detection_info_file_len_tv).text = value
            changeTextColor(findViewById(R.id.detection_info_file_len_result), pass)
        }
    }
}
