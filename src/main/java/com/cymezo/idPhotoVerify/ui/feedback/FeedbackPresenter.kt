/*
 * Loads a picked image into a downscaled Bitmap for the feedback view, and posts a Feedback with
 * its images encoded as Base64. Both flows wrap their work in an Observable, apply
 * RxSchedulers.applySchedulers, show loading on subscribe, hide it on terminate, and keep the
 * subscription in a disposable container. Each public method returns at once when no view is
 * attached.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.AppSettings
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageProcessor
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable

class FeedbackPresenter : Presenter<FeedbackView>() {

    fun loadImage(data: Intent?) {
        // Without an attached view there is nothing to show into, so the pick is dropped silently.
        val currentView = view ?: return

        val uri = data?.data

        var path: String? = null
        if (uri != null) {
            path = getPathFromUri(uri)
        }

        // Covers a missing Uri, a Uri the resolver cannot map to a path, and an empty DATA value;
        // the user only sees the reported error.
        if (path.isNullOrEmpty()) {
            ErrorReporter.report("未能获取图片")
            return
        }

        // Decoding runs only on subscription and is bounded to 1000 by 1000. A failed decode
        // reaches ErrorConsumer, and hideLoading runs after both success and error.
        currentView.disposables().add(Observable.fromCallable(BitmapLoader(path, this, data, 1000))
                .compose(RxSchedulers.applySchedulers<Bitmap>())
                .doOnSubscribe { view?.showLoading() }
                .doOnTerminate { view?.hideLoading() }
                .subscribe(Consumer<Bitmap> { view?.showBitmap(it) }, ErrorConsumer))
    }

    /**
     * Reads the DATA column of the first row. It falls back to the Uri's own path only when the
     * query returns no cursor and the scheme is file. An empty cursor, or any exception while
     * reading, yields null.
     */
    private fun getPathFromUri(uri: Uri): String? {
        var result: String? = null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = view?.context()?.contentResolver?.query(uri, projection, null, null, null)
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(projection[0])
                    result = cursor.getString(columnIndex)
                }
            } catch (ignored: Exception) {
            } finally {
                cursor.close()
            }

        } else {
            if (uri.scheme != null && uri.scheme == "file") {
                result = uri.path!!
            }
        }
        return result
    }

    private object ErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            ErrorReporter.report(throwable)
        }
    }

    /**
     * A null decode becomes an exception, so the Observable ends in an error instead of emitting
     * null.
     */
    private class BitmapLoader(private val path: String, private val presenter: FeedbackPresenter, private val data: Intent?, private val size: Int) : Callable<Bitmap> {
        @Throws(Exception::class)
        override fun call(): Bitmap {
            return ImageProcessor.decodeBitmap(path, size, size)
                    ?: throw RuntimeException("图片异常，请重新选择~~")
        }
    }

    /**
     * 发布反馈
     */
    fun postFeedback(feedback: Feedback, images: List<Bitmap>? = null) {
        // On failure, the same Feedback object is handed back to showError together with the
        // error.
        val currentView = view ?: return

        // Encoding runs inside the callable, so it happens only on subscription. A null image list
        // becomes an empty list.
        compositeDisposable.add(Observable.fromCallable {
            val uploadImage = ArrayList<String>()
            if (images != null) {
                for (bitmap in images) {
                    uploadImage.add(AppSettings.toBase64(bitmap))
                }
            }
            uploadImage
        }.flatMap(FeedbackUploader(currentView, this, images, feedback))
                .compose(RxSchedulers.applySchedulers<BaseResponse>())
                .doOnSubscribe { view?.showLoading() }
                .doOnTerminate { view?.hideLoading() }
                .subscribe(Consumer<BaseResponse> { view?.showFeedbackSuccess() }, Consumer<Throwable> { view?.showError(feedback, it) }))
    }

    /**
     * Appends the encoded strings to the Feedback's own images list before uploading. Passing the
     * same Feedback again therefore carries the earlier images as well.
     */
    private class FeedbackUploader(private val view: FeedbackView, private val presenter: FeedbackPresenter, private val images: List<Bitmap>?, private val feedback: Feedback) : Function<List<String>, Observable<BaseResponse>> {
        @Throws(Exception::class)
        override fun apply(base64Images: List<String>): Observable<BaseResponse> {
            feedback.images.addAll(base64Images)
            return view.baseService().upload(feedback)
                    .map(ResponseMapper())
                    .compose(RxSchedulers.applySchedulers<BaseResponse>())
        }
    }
}
