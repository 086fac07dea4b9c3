/*
 * The contract through which presenters and helpers reach a screen: its Gson and HTTP services,
 * its activity, the loading and error display, and a CompositeDisposable that collects its
 * subscriptions.
 */
package com.cymezo.idPhotoVerify.ui.base

import androidx.annotation.StringRes
import com.cymezo.idPhotoVerify.http.HttpService
import com.cymezo.idPhotoVerify.http.OssService
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

/** What presenters and helpers reach of a screen; BaseActivity implements it. */
interface MvpView {
    fun gson(): Gson

    fun ossService(): OssService

    fun baseService(): HttpService

    fun context(): BaseActivity

    fun showError(e: Throwable)

    fun showLoading()

    fun showLoading(@StringRes id: Int)

    fun showLoading(text: String)

    fun hideLoading()

    fun disposables(): CompositeDisposable
}
