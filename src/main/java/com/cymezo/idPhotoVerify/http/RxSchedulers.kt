package com.cymezo.idPhotoVerify.http

import android.content.Context
import android.net.ConnectivityManager
import com.cymezo.idPhotoVerify.App
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException

object RxSchedulers {

    /** Work on the IO threads, results on the main thread. */
    fun <T> applySchedulers(): ObservableTransformer<T, T> = ObservableTransformer {
        // The request and every map placed before this run on an IO thread, because these calls
        // are synchronous.
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /** A failure as the user is told of it: I/O failures become a network message. */
    fun handleError(error: Throwable): Throwable = when {
        // Server errors, ResponseMapper's included, keep their message. Only I/O failures are
        // reworded, and the original is kept as the cause.
        error !is IOException -> error
        isNetworkUnavailable() -> Throwable("网络连接失败，请检查网络后重试", error)
        else -> Throwable("服务器连接失败，请稍后重试", error)
    }

    fun isNetworkUnavailable(): Boolean {
        val manager = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, which counts as unavailable. This is checked
        // when the error arrives, not when the request started.
        return manager.activeNetworkInfo?.isConnected != true
    }
}
