/*
 * Callbacks on the home screen from MainPresenter.start: its ads, its specs, or the failure of the
 * home call.
 */
package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface MainView : MvpView {
    fun onGetAds(result: List<Ad>)

    fun getHotFail()

    fun getHomeListsData(result: List<Spec>)
}
