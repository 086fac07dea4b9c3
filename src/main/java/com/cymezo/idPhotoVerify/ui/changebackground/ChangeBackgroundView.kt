/*
 * Callbacks for the backdrop screen: the changed photos from uploadImage and the order made by
 * confirmOrder, both delivered by ChangeBackgroundPresenter.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import com.cymezo.idPhotoVerify.model.http.ChangeBackground
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface ChangeBackgroundView : MvpView {
    fun onGetChangeResult(result: ChangeBackground)

    fun orderGenerated(confirmedOrder: ConfirmedOrder)
}
