/*
 * Holds one listener at a time, replaced or cleared with setListener; WXActivity passes WeChat's
 * answers to onResp.
 */
package com.cymezo.idPhotoVerify.util

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI

/** WeChat login: register sends the request; WeChat's answer reaches the listener. */
object LoginUtil {
    private var listener: LoginResultListener? = null

    fun setListener(listener: LoginResultListener?) {
        this.listener = listener
    }

    fun register(api: IWXAPI) {
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
        })
    }

    fun onResp(resp: BaseResp) {
        // Only login answers are handled; other responses, such as share results, are ignored.
        if (resp !is SendAuth.Resp) return
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // On success the listener gets the code that WeChat returns.
            listener?.onLoginSuccess(resp.code)
        } else {
            // With no errStr the message carries the code instead: errCode -4 gives "登录失败（-4）".
            listener?.loginFail(resp.errStr ?: "登录失败（${resp.errCode}）")
        }
    }

    interface LoginResultListener {
        fun loginOK(platform: String, openid: String, token: String)

        fun loginFail(msg: String)

        fun onLoginSuccess(code: String)
    }
}
