/*
 * Asks the server to check an uploaded photo against a spec. The CheckResult or the error goes to
 * the attached DetectView, and loading shows while the call runs.
 */
package com.cymezo.idPhotoVerify.ui.detection

import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.Presenter

class DetectPresenter : Presenter<DetectView>() {

    /** Has the server check the uploaded photo against the spec. */
    fun checkPhoto(specId: Int, imageKey: String) {
        // No request is sent while no view is attached.
        val service = view?.baseService() ?: return
        compositeDisposable.add(service.checkPhoto(specId, imageKey)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doOnTerminate { view?.hideLoading() }
                .subscribe({ view?.onGetCheckResult(it) }, { view?.showError(it) }))
    }
}
