/*
 * Holds the product settings that AppConfig.load fills from JSON through Gson, and picks the
 * activity classes screens start for them. AppStore keeps the loaded instance, and App sets userId
 * afterwards.
 */
package com.cymezo.idPhotoVerify

import android.content.Context
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity
import com.cymezo.productionDocument.MainActivity
import com.google.gson.Gson

/**
 * The product's settings, read from assets/app_config.json, which ships with the app. apiBaseUrl
 * is the server every HTTP service talks to.
 */
class AppConfig {
    /**
     * Gson builds the object through its no-argument constructor, so a key missing from the JSON
     * keeps the default given here.
     */
    var apiBaseUrl = ""
    var userId = ""
    var type = ""
    var wxAppId = ""
    var photoApi = ""
    var shipping = ""
    var question = ""
    var privacyUrl = ""
    var treatyUrl = ""
    var printUrl = ""
    var phoneNumber = ""
    var printingPhoneNumber = ""
    /**
     * The private settings are reachable only through the accessor functions below.
     */
    private var printDisabled = false
    private var priceOriginal = 0
    private var priceBeautify = 0
    private var faqAnswer = ""
    private var versionName = ""
    private var title = ""
    private var faqGroupId = 0L
    private var serviceUrl = ""
    private var displayMode = 0

    fun isPrintDisabled() = printDisabled

    fun smudgeResultOriginal() = priceOriginal

    fun smudgeResultBeautify() = priceBeautify

    fun faqAnswer() = faqAnswer

    fun versionName() = versionName

    fun title() = title

    fun faqGroupId() = faqGroupId

    fun serviceUrl() = serviceUrl

    fun displayMode() = displayMode

    /** The screen a spec opens in: DOCUMENT_PHOTO products have their own. */
    fun specInfoClass(): Class<out BaseActivity> =
            if (type.contains("DOCUMENT_PHOTO")) NewSpecInfoActivity::class.java else SpecInfoActivity::class.java

    companion object {
        fun mainActivityClass(): Class<out BaseActivity> = MainActivity::class.java

        /**
         * Reads the whole asset as UTF-8 text and closes it through use, even when parsing throws;
         * a missing asset or malformed JSON throws out of App.onCreate.
         */
        fun load(context: Context): AppConfig = context.assets.open("app_config.json").reader().use {
            Gson().fromJson(it, AppConfig::class.java)
        }
    }
}
