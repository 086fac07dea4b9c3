/*
 * Loads the spec catalogue for TotalSpecView: loadData fills groups and tells the view, loadSpecs
 * caches the figure and wedding specs both here and in AppStore, and selectSpec fetches one spec
 * for the view to open. Each call needs an attached view to reach the service and returns at once
 * without one; every subscription goes into compositeDisposable.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.MarrySpecResponse
import com.cymezo.idPhotoVerify.model.http.SpecGroup
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.Logger

class TotalSpecPresenter : Presenter<TotalSpecView>() {
    /** The catalogue's groups, filled in place, as the group list's adapter holds the list. */
    var groups: MutableList<SpecGroup> = mutableListOf()

    /** The figure specs, in the order of the figure group's specs. */
    var figures: List<FigureResult>? = null
    var marryResponse: MarrySpecResponse? = null

    fun loadData() {
        val service = view?.baseService() ?: return
        compositeDisposable.add(service.specList()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doOnTerminate { view?.hideLoading() }
                .subscribe({
                    // A null result leaves the list empty yet still calls showResultList.
                    groups.clear()
                    groups.addAll(it.result.orEmpty())
                    view?.showResultList()
                }, {
                    Logger.log(it)
                    view?.showFail()
                }))
    }

    /** Loads the figure specs and the wedding spec, which the camera screens are opened with. */
    fun loadSpecs() {
        val service = view?.baseService() ?: return
        // The two requests run independently and in no set order; a failure of either is only
        // logged and leaves its fields as they were, null if never loaded.
        compositeDisposable.add(service.figureSpecs()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    figures = it.result
                    AppStore.figures = it.result
                }, { Logger.log(it) }))
        compositeDisposable.add(service.marrySpec()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    marryResponse = it
                    AppStore.marryResponse = it
                }, { Logger.log(it) }))
    }

    fun selectSpec(specId: Int) {
        val service = view?.baseService() ?: return
        compositeDisposable.add(service.spec(specId)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ view?.showSpec(it.result!!) }, {
                    ErrorReporter.report(it)
                    view?.showErrorFlow()
                }))
    }
}
