package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A backdrop colour; start and end are RGB values, equal for a plain colour. */
@Parcelize
class Backdrop(val colorName: String, val start: Int, val end: Int) : Parcelable {
    /**
     * Server colours carry no alpha, so the top byte is forced to FF; for example 0x438EDB gives
     * 0xFF438EDB.
     */
    fun realStartColor() = start or OPAQUE

    fun realEndColor() = end or OPAQUE

    private companion object {
        /**
         * 0xFF000000 is a Long literal; toInt keeps the bit pattern, which is -16777216.
         */
        const val OPAQUE = 0xFF000000.toInt()
    }
}

@Parcelize
class PhotoParams(
        val specId: Int,
        val specName: String,
        val isPrint: Boolean,
        val can_custom_text: Boolean?,
        val backgroundColor: List<Backdrop>?,
        val format: String?) : Parcelable

/** A spec in full: fileSizeString is empty when the spec sets no file size. */
@Parcelize
class Spec(
        val photoParams: PhotoParams,
        val faceParams: List<String>,
        val fileSizeString: String,
        val pxString: String?,
        val mmString: String?) : Parcelable

/**
 * The snake-case names match the JSON keys Gson reads.
 */
class SpecGroup(val name: String, val specs_info: MutableList<PhotoParams1>?)

@Parcelize
class FigureResult(val spec_id: Int, val name: String, val is_print: Boolean) : Parcelable

@Parcelize
class MarrySpec(val pxString: String, val mmString: String) : Parcelable

class MarrySpecData(val spec: MarrySpec?)

class MarrySpecResponse(val data: MarrySpecData?) : BaseResponse()

/**
 * Ad has no fields, so Gson reads nothing from an ad; only the number of ads reaches the app.
 */
class Ad

class HomeResult(val ads: List<Ad>?, val specs: List<Spec>?) : BaseResponse()

/** Prices in fen: one backdrop, all backdrops, a wedding photo. */
class PriceResult(val single: Int, val multi: Int, val marry: Int) : BaseResponse()
