/*
 * Tests the photo check screen. detect fetches a spec by id from the app's service, blocking for
 * the first emission, and launches DetectActivity with that spec. answerPicture feeds it a
 * generated portrait of a given pixel size, and the tests then read the result text and the result
 * button. They cover a pass and its share dialog, a failure that leads to retaking the photo, the
 * detail screen's rows and an upload failure.
 */
package com.cymezo.idPhotoVerify

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectDetailActivity
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PhotoCheckTest : AppTest() {
    /**
     * blockingFirst holds the test thread until the service emits. The spec is passed under the
     * "spec" extra.
     */
    private fun detect(specId: Int) = launch<DetectActivity>(Intent().putExtra("spec", App.getInstance().service.spec(specId).blockingFirst().result))

    private fun DetectActivity.result() = findViewById<TextView>(R.id.resultText).text.toString()

    private fun DetectActivity.button() = findViewById<TextView>(R.id.resultButton)

    @Test
    fun aPhotoOfTheSpecsSizePassesAnotherIsAskedForAndOneOfAnotherSizeFails() {
        val detect = detect(101)
        answerPicture(detect, portrait(295, 413))
        waitFor { detect.result().isNotEmpty() }
        assertEquals("检测通过，照片合格" to "继续检测另一张照片", detect.result() to detect.button().text.toString())
        // Any dialog other than the share dialog must already be closed by the time the result
        // shows.
        assertFalse(ShadowDialog.getShownDialogs().first { it !is ShareDialog }.isShowing)
        // The share dialog is the last one shown, and its ok opens a chooser.
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        share.findViewById<View>(R.id.ok).performClick()
        assertEquals(Intent.ACTION_CHOOSER, started(detect)!!.action)

        detect.button().performClick()
        answerPicture(detect, portrait(300, 400))
        // The old pass text stays on screen, so the test waits for it to change; isNotEmpty would
        // succeed at once.
        waitFor { detect.result() != "检测通过，照片合格" }
        assertEquals("检测不通过，照片不合格" to "去拍合格的证件照", detect.result() to detect.button().text.toString())
        // After a failure the button leads to CameraActivity and passes on the same spec id.
        detect.button().performClick()
        val retake = started(detect)!!
        assertEquals(CameraActivity::class.java.name, retake.component!!.className)
        assertEquals(101, retake.getParcelableExtra<Spec>("spec")!!.photoParams.specId)
    }

    @Test
    fun theDetailScreenShowsEachRowOfTheServersCheckOfAPhotoOutOfTheSizeRange() {
        val detect = detect(202)
        answerPicture(detect, portrait(144, 192))
        waitFor { detect.result().isNotEmpty() }
        detect.findViewById<View>(R.id.loadMore).performClick()
        // The detail screen is launched from the intent that loadMore started.
        val detail = launch<DetectDetailActivity>(started(detect))
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        val rows = listOf(R.id.detection_info_px_tv, R.id.detection_info_px_result, R.id.detection_info_paper_tv, R.id.detection_info_paper_result,
                R.id.detection_info_file_len_tv, R.id.detection_info_file_len_result, R.id.detection_info_format_tv, R.id.detection_info_format_result)
        // Each value is paired with its verdict; only the file size fails its range here.
        assertEquals(listOf("144x192px", "通过", "12x16mm", "通过", "1~50KB", "不通过", "png", "通过"), rows.map(::text))
        val list = detail.findViewById<RecyclerView>(R.id.detectResultList)
        // Needs a layout so that findViewHolderForAdapterPosition finds the three holders.
        list.layout(0, 0, 1000, 2000)
        val lines = (0 until list.adapter!!.itemCount).map { (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() }
        assertEquals("像素尺寸：144x192px，要求144x192px" to "文件格式：png，要求png", lines[0] to lines[2])
        // The size line is checked only by its prefix and suffix, since the exact encoded size can
        // vary.
        assertTrue(lines.size == 3 && lines[1].startsWith("文件大小：") && lines[1].endsWith("KB，要求1~50KB"))
        val shown = (detail.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap
        assertEquals(144 to 192, shown.width to shown.height)
    }

    @Test
    fun aFailedUploadReportsAndHidesTheLoadingDialog() {
        val detect = detect(101)
        // Set after detect, so fetching the spec succeeds and only the upload fails.
        server.failing = true
        answerPicture(detect, portrait(295, 413))
        waitFor { toast() != null }
        assertEquals("服务器连接失败，请稍后重试", toast())
        // After the failure the loading dialog is closed and the result button stays hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.GONE, detect.button().visibility)
    }
}
