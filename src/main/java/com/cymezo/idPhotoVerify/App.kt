/*
 * Sets up the process-wide state at launch: onCreate loads the settings into AppStore, then builds
 * the Dagger component and the IWXAPI, whose app id comes from those settings.
 */
package com.cymezo.idPhotoVerify

import android.app.Application
import com.cymezo.idPhotoVerify.http.HttpService
import com.cymezo.idPhotoVerify.util.ConfigHolder
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class App : Application() {

    val service: HttpService
        get() = component.httpService()

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppStore.config = AppConfig.load(this)
        // The user key that the server handed out earlier goes on every request.
        AppStore.config.userId = ConfigHolder.get("userKey")
        // Built after AppStore.config is set, since the HTTP providers read it for the base URL
        // and the user key.
        component = DaggerAppComponent.create()
        api = WXAPIFactory.createWXAPI(this, AppStore.wxAppId, true)
    }

    companion object {
        lateinit var component: AppComponent
        lateinit var api: IWXAPI
        private lateinit var instance: App

        fun getInstance() = instance
    }
}
