/*
 * Loads the home screen's data. The ads and specs from the home call go to MainView, and the
 * default prices are fetched into AppStore. The two requests are independent, and neither waits
 * for the other.
 */
package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.Logger

class MainPresenter : Presenter<MainView>() {

    /** Loads the home list (and its ads), and the prices once per run. */
    fun start() {
        val service = view?.baseService() ?: return
        compositeDisposable.add(service.home()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    // Missing lists are passed on as empty lists.
                    view?.onGetAds(it.ads.orEmpty())
                    view?.getHomeListsData(it.specs.orEmpty())
                }, {
                    Logger.log(it)
                    view?.getHotFail()
                }))
        // priceLoaded is set only after a successful price load, so a failed load is tried again
        // on the next start.
        if (AppStore.priceLoaded) return
        compositeDisposable.add(service.getDefaultPrice()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    AppStore.singlePrice = it.single
                    AppStore.multiPrice = it.multi
                    AppStore.smudgeResult = it.marry
                    AppStore.priceLoaded = true
                }, { Logger.log(it) }))
    }
}
