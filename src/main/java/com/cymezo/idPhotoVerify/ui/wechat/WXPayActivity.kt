/*
 * Handles responses from the WeChat SDK and turns a pay response's error code into a PayResult for
 * the callback kept in PayCallbackHolder, then closes the activity. Any response that is not a pay
 * response also sends a failed result to that callback before being passed on to
 * WXActivity.onResp.
 */
package com.cymezo.idPhotoVerify.ui.wechat

import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder
import com.cymezo.idPhotoVerify.ui.pay.PayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 接收微信支付的回调，并把支付结果转交给 [PayCallbackHolder] 中的回调。
 */
abstract class WXPayActivity : WXActivity() {
    private fun handleResult(errCode: Int) {
        // If no callback is registered, the code is dropped. Any code other than success or cancel
        // is reported as a failure.
        PayCallbackHolder.callback?.also { callback ->
            when (errCode) {
                /*
                ERR_OK = 0：成功
                ERR_USER_CANCEL = -2: 用户取消支付
                 */

                BaseResp.ErrCode.ERR_OK -> callback.invoke(PayResult.SucceededResult)
                BaseResp.ErrCode.ERR_USER_CANCEL -> callback.invoke(PayResult.CancelledResult)
                else -> callback.invoke(PayResult.FailedResult)
            }
        }
    }

    override fun onResp(baseResp: BaseResp) {
        when (baseResp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                handleResult(baseResp.errCode)
                finish()
            }
            else -> {
                // Not a pay response: report the payment as failed.
                PayCallbackHolder.callback?.invoke(PayResult.FailedResult)
                // This branch does not call finish itself. The response goes to WXActivity.onResp.
                super.onResp(baseResp)
            }
        }
    }
}
