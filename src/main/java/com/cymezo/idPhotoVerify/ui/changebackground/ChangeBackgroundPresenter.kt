/*
 * Sends the backdrop screen's two server calls and hands each result or error to the attached
 * ChangeBackgroundView. One call changes the backdrop of an uploaded photo and the other confirms
 * an order. Both run the same chain: the response goes through ResponseMapper, runs on
 * RxSchedulers' schedulers, shows loading while it runs, and is kept in compositeDisposable.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.ui.base.Presenter

class ChangeBackgroundPresenter : Presenter<ChangeBackgroundView>() {

    /** Has the server put the uploaded photo on each backdrop. */
    fun uploadImage(imageKey: String) {
        // With no view attached, nothing is sent.
        val service = view?.baseService() ?: return
        // doOnTerminate hides the loading on success and on error alike. The view is read again at
        // each step because it may have been detached in the meantime.
        compositeDisposable.add(service.changeBackground(imageKey)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doOnTerminate { view?.hideLoading() }
                .subscribe({ view?.onGetChangeResult(it) }, { view?.showError(it) }))
    }

    fun confirmOrder(request: ConfirmOrderRequest) {
        val service = view?.baseService() ?: return
        compositeDisposable.add(service.confirmOrder(request)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doOnTerminate { view?.hideLoading() }
                .subscribe({ view?.orderGenerated(it) }, { view?.showError(it) }))
    }
}
