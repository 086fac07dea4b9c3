package com.cymezo.idPhotoVerify.ui.wechat

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Receives what WeChat sends back: the intent goes to App.api, which calls onReq or onResp; a
 * login answer goes to LoginUtil.
 */
open class WXActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the current intent, so a later getIntent returns this answer rather than the one
        // that started the screen.
        setIntent(intent)
        App.api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        // Requests are not handled. The screen just closes.
        finish()
    }

    override fun onResp(baseResp: BaseResp) {
        LoginUtil.onResp(baseResp)
        finish()
    }
}
