package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.model.http.TenpayParams
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * Holds the screen that waits for a WeChat payment: pay sends the request, and WeChat's answer
 * (WXPayActivity) goes to the registered callback.
 */
object PayCallbackHolder {
    /**
     * One waiting screen at a time: register replaces any earlier callback.
     */
    var callback: ((PayResult) -> Unit)? = null
        private set

    fun register(callback: (PayResult) -> Unit) {
        this.callback = callback
    }

    fun clear() {
        // A WeChat answer arriving after this goes nowhere.
        callback = null
    }

    /**
     * Only a failure to send is reported here; every other outcome arrives later through the
     * callback.
     */
    fun pay(params: TenpayParams, api: IWXAPI) {
        val request = PayReq().apply {
            appId = params.appid
            partnerId = params.partnerid
            prepayId = params.prepayid
            nonceStr = params.noncestr
            timeStamp = params.timestamp.toString()
            packageValue = params.`package`
            sign = params.sign
        }
        // sendReq is false when the request never reached WeChat.
        if (!api.sendReq(request)) callback?.invoke(PayResult.FailedResult)
    }
}
