/*
 * Uploads bitmaps to the OSS service: getUploadAddress fetches OssParams and hands them to a
 * callback, while the upload methods compress a bitmap to PNG or JPEG and send the bytes through
 * view.ossService().upload. Every subscribing method adds its subscription to the caller's
 * CompositeDisposable, so disposing it cancels pending work. On failure the error goes to
 * ErrorReporter and the view's loading indicator is hidden. On success only the supplied action
 * runs, so that action must hide loading itself if needed.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.ui.base.MvpView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

object OssUploader {

    fun getUploadAddress(disposables: CompositeDisposable, view: MvpView, action: (OssParams) -> Unit){
        disposables.add(
                view.ossService().getOssParams()
                        .map(ResponseMapper())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe({
                            // Loading stays visible here; only the error branch calls hideLoading.
                            action(it)
                        },{
                            ErrorReporter.report(it)
                            view.hideLoading()
                        })
        )
    }

    fun upload(disposables: CompositeDisposable, view: MvpView, url: String, image: Bitmap, quality : Int, action: () -> Unit) {
        disposables.add(
                uploadObservable(view, url, image, quality)
                        .subscribe({
                            // A non-successful HTTP response becomes an exception. RxJava's lambda
                            // observer catches exceptions thrown in onNext and routes them to the
                            // error consumer below, so the failure is still reported and loading
                            // is hidden.
                            if (!it.isSuccessful) {
                                throw RuntimeException("上传图片失败")
                            }
                            action()
                        }, {
                            ErrorReporter.report(it)
                            view.hideLoading()
                        })
        )
    }

   // Uploads the image encoded as PNG
   fun uploadObservable(view: MvpView, url: String, image: Bitmap, quality : Int=100):Observable<Response<ResponseBody>>{
        // fromCallable defers compression until subscription, so the encoding runs on whatever
        // scheduler RxSchedulers.applySchedulers assigns rather than the caller's thread.
        return Observable.fromCallable {
            Logger.log("quality $quality")
            BitmapUtil.compressToBytes(image, Bitmap.CompressFormat.PNG, quality)
        }.flatMap { byteArray->
            val body = RequestBody.create(null, byteArray)
            // The body carries the raw compressed bytes with no media type set.
            view.ossService().upload(url, body).compose(RxSchedulers.applySchedulers())
        }.compose(RxSchedulers.applySchedulers())
    }

    /**
     * Same flow as upload, but the image is sent as JPEG through cropUploadObservable.
     */
    fun cropUpload(disposables: CompositeDisposable, view: MvpView, url: String, image: Bitmap,quality : Int, action: () -> Unit) {
        disposables.add(
            cropUploadObservable(view, url, image,quality)
                .subscribe({
                    if (!it.isSuccessful) {
                        throw RuntimeException("上传图片失败")
                    }
                    action()
                }, {
                    ErrorReporter.report(it)
                    view.hideLoading()
                })
        )
    }

   // Uploads the image encoded as JPEG
   fun cropUploadObservable(view: MvpView, url: String, image: Bitmap,quality : Int=100):Observable<Response<ResponseBody>>{
        // Differs from uploadObservable only in the JPEG format; quality defaults to 100 when
        // omitted.
        return Observable.fromCallable {
            Logger.log("quality $quality")
            BitmapUtil.compressToBytes(image, Bitmap.CompressFormat.JPEG, quality)
        }.flatMap { byteArray->
            val body = RequestBody.create(null, byteArray)
            view.ossService().upload(url, body).compose(RxSchedulers.applySchedulers())
        }.compose(RxSchedulers.applySchedulers())
    }

}
