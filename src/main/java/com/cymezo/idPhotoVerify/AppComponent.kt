/*
 * The Dagger graph for the app, built from HttpModule; it injects BaseActivity and hands out the
 * singleton HttpService.
 */
package com.cymezo.idPhotoVerify

import com.cymezo.idPhotoVerify.http.HttpModule
import com.cymezo.idPhotoVerify.http.HttpService
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [HttpModule::class])
interface AppComponent {
    fun inject(activity: BaseActivity)

    fun httpService(): HttpService
}
