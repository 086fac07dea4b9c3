/*
 * Stores strings in the "config" shared preferences; the phone numbers come from AppStore.config.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppStore

/** Values kept on the device between runs; an unset value reads as "". */
object ConfigHolder {
    /**
     * Read on each call from the App instance.
     */
    private val preferences
        get() = App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)

    fun get(key: String): String = preferences.getString(key, "") ?: ""

    fun put(key: String, value: String) {
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        preferences.edit().putString(key, value).apply()
    }

    fun setUserKey(userKey: String) = put("userKey", userKey)

    fun phoneNumber() = AppStore.config.phoneNumber

    fun printingPhoneNumber() = AppStore.config.printingPhoneNumber
}
