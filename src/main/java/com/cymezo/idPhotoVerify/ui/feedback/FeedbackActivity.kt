/*
 * Collects a feedback text, an optional contact and an optional picture, then posts them through
 * FeedbackPresenter. The picture takes a round trip through the presenter: an album pick is handed
 * to presenter.loadImage, and it comes back through showBitmap. Only then is it kept for send.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter

/** Feedback: a text, a contact and a picture from the album, sent to the server. */
class FeedbackActivity : BaseActivity(), FeedbackView {
    private val presenter = FeedbackPresenter()
    private var picture: Bitmap? = null

    override fun getViewId() = R.layout.activity_feedback

    override fun initEvent() {
        setTitle(getString(R.string.feedback_title))
        // The presenter must be attached before any click can reach it; onDestroy detaches it.
        presenter.attachView(this)
        findViewById<ImageView>(R.id.picture).setOnClickListener { chooseImage() }
        findViewById<View>(R.id.send).setOnClickListener { send() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or any other request code, leaves the current picture as it is.
        if (requestCode == ImageCheckerActivity.ALBUM && resultCode == RESULT_OK) presenter.loadImage(data)
    }

    private fun send() {
        val content = findViewById<EditText>(R.id.content).text.toString().trim()
        // An empty text after trimming is not sent; the contact may be empty.
        if (content.isEmpty()) return ErrorReporter.report(getString(R.string.feedback_empty))
        val contact = findViewById<EditText>(R.id.contact).text.toString().trim()
        // With no picture, an empty list is sent.
        presenter.postFeedback(Feedback(content, contact), listOfNotNull(picture))
    }

    override fun showBitmap(bitmap: Bitmap?) {
        // A null bitmap clears both the kept picture and the preview.
        picture = bitmap
        findViewById<ImageView>(R.id.picture).setImageBitmap(bitmap)
    }

    override fun showFeedbackSuccess() {
        ErrorReporter.report(getString(R.string.feedback_sent))
        finish()
    }

    override fun showError(feedback: Feedback, throwable: Throwable) {
        ErrorReporter.report(throwable)
    }
}
