/*
 * Holds its view from attachView to detachView, which drops the view and clears, rather than
 * disposes, the requests, so reattaching still works.
 */
package com.cymezo.idPhotoVerify.ui.base

import io.reactivex.disposables.CompositeDisposable

open class Presenter<V : MvpView> {
    var view: V? = null
        private set

    /** Requests started by the presenter; detachView disposes them. */
    val compositeDisposable = CompositeDisposable()

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
        compositeDisposable.clear()
    }
}
