/*
 * Callbacks the feedback presenter uses for a decoded image, a successful post, or a failed post
 * with its Feedback.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface FeedbackView : MvpView {

    fun showBitmap(bitmap: Bitmap?)

    fun showFeedbackSuccess()

    fun showError(feedback: Feedback, throwable: Throwable)
}
