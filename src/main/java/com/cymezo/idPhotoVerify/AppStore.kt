package com.cymezo.idPhotoVerify

import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.MarrySpecResponse
import com.cymezo.idPhotoVerify.model.http.SpecGroup
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity

/**
 * What the app keeps while it runs: the settings, the catalogue loaded by the spec screens and the
 * prices loaded by the main screen.
 */
object AppStore {
    /**
     * Set in App.onCreate; reading it before then throws.
     */
    lateinit var config: AppConfig
    var groups: MutableList<SpecGroup> = mutableListOf()
    var figures: List<FigureResult>? = null
    var marryResponse: MarrySpecResponse? = null
    var singlePrice = 0
    var multiPrice = 0
    var smudgeResult = 0
    /**
     * Nothing here is saved, so a new process starts with empty groups, zero prices and
     * priceLoaded false.
     */
    var priceLoaded = false
    val orderSelectActivity = OrderListSelectActivity::class.java

    /**
     * Read through on each access, so it follows a replaced config.
     */
    val wxAppId: String
        get() = config.wxAppId
}
