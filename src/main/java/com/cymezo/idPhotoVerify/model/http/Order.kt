package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * orderState is true once paid; outTime (until when the photos can be fetched) and createTime are
 * in seconds, 0 when unknown; fee is in fen.
 */
@Parcelize
class Order(
        val orderId: String,
        val specName: String,
        val specId: Int,
        val serialNumber: String,
        val backNumber: Int,
        var chosen: Boolean,
        val orderState: Boolean,
        val outTime: Long,
        val createTime: Long,
        val fee: Int,
        val url: List<String>) : Parcelable {

    /**
     * backNumber -1 stands for all backdrops, so for example 证件照 is shown as 证件照（全部背景色）.
     */
    fun showSpecName() = if (backNumber == -1) "$specName（全部背景色）" else specName
}

/**
 * Gson writes these property names as the JSON keys.
 */
class ConfirmOrderRequest(val serialNumber: String, val beautify: Boolean, val backNumber: Int, val promoCode: String, val clothed: Boolean)

class ConfirmedOrder(val orderId: String?) : BaseResponse()

@Parcelize
class PrintRequest(val serialNumber: String, val backNumber: Int, val beautify: Boolean) : Parcelable

/** url is the print page for the photo. */
class PrintResponse(val url: String?) : BaseResponse()

class TenpayParams(
        val appid: String,
        val noncestr: String,
        val `package`: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val timestamp: Int) : BaseResponse()
