/*
 * Callbacks that PursePresenter invokes with the top-up package list, the created top-up order, or
 * the error from either request.
 */
package com.cymezo.idPhotoVerify.ui.mine

import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface PurseView : MvpView {

    /**
     * 获取充值零钱账户套餐成功
     */
    fun onPaidOfferLoaded(request: PaidOfferRequest)
    fun onPayOffLoaded(request: PayOffRequest)

    fun onPaidOfferFailed(e: Throwable)
    fun onPayOffFailed(e: Throwable)


}
