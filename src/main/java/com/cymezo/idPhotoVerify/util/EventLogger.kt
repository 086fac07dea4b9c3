/*
 * Records an analytics event by id through Umeng's MobclickAgent.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.App
import com.umeng.analytics.MobclickAgent

object EventLogger {
    fun onEvent(eventId: String) = MobclickAgent.onEvent(App.getInstance(), eventId)
}
