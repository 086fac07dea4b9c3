/*
 * Fetches the balance top-up packages and creates balance top-up orders through the app service,
 * then hands the results to the attached PurseView. Each call returns early if no view is
 * attached, maps the response with ResponseMapper, applies RxSchedulers, and adds the subscription
 * to compositeDisposable. On error, it reports a fixed-message Throwable before passing the real
 * error to the view.
 */
package com.cymezo.idPhotoVerify.ui.mine

import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.model.http.PurseOrderRespon
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.ErrorReporter

class PursePresenter : Presenter<PurseView>(){

    /**
     * balance: 零钱账户的充值套餐
     */
    fun getPaidOffer(){
        // The callbacks still use view?. because the view may detach before the result arrives.
        view ?: return
        compositeDisposable.add(
            App.getInstance().service.queryPaidOffer("balance")
                .map(ResponseMapper<PaidOfferRequest>())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(
                    {view?.onPaidOfferLoaded(it)},
                    {
                        // Only the fixed message is reported, and the actual cause reaches only
                        // the view.
                        ErrorReporter.report(Throwable("获取充值套餐失败"))
                        view?.onPaidOfferFailed(it)}
                    ))
    }

    /**
     * 创建充值零钱账户的订单
     */
    fun paid_offerOrder(string: String){
        view ?: return
        // The caller's string becomes the second field of PurseOrderRespon, next to the "balance"
        // type.
        compositeDisposable.add(
            App.getInstance().service.createOrder(PurseOrderRespon("balance", string))
                .map(ResponseMapper<PayOffRequest>())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(
                    { view?.onPayOffLoaded(it)},
                    {
                        ErrorReporter.report(Throwable("订单创建失败"))
                        view?.onPayOffFailed(it)
                    }

                ))
    }

}
