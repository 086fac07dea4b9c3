package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * userKey is null when the body has none.
 */
class UserKey(val userKey: String?)

/** Where to PUT an image, and the key it is known by afterwards. */
class OssParams(val url: String, val key: String) : BaseResponse()

@Parcelize
class PhotoCheck(val pxAndMm: Boolean, val fileSize: Boolean?, val photoFormat: Boolean) : Parcelable

@Parcelize
class CheckResult(val check: Boolean?, val specResult: List<String>?, val photoCheck: PhotoCheck?) : BaseResponse(), Parcelable

/** The photo on each backdrop; fileNameList[i] is the URL of backdrop i. */
class ChangeBackground(val serialNumber: String, val fileNameList: List<String>) : BaseResponse()

/**
 * name is the key into BitmapCache.backgroundBitmaps, so two backdrops with the same name share
 * the last bitmap loaded. A null name or url fails the cut-out.
 */
class BackgroundResult(val name: String?, val url: String?)

/** The cut-out figure (a transparent image) and the backdrops it can stand on. */
class BackgroundResponse(val cutout: String, val result: MutableList<BackgroundResult>?) : BaseResponse()

class HighPhotoResult(val specId: Int, val imageKey: String)

/**
 * Gson leaves a null highPhotos out of the JSON rather than writing null.
 */
class FigureSerialNumberRequest(val specId: String, val imageKey: String, val backNumber: Int, val highPhotos: List<HighPhotoResult>?)

@Parcelize
class FigureSerialNumberResult(val serialNumber: String, val url: List<String>?) : Parcelable

class FigureSerialNumberResponse(val result: FigureSerialNumberResult?) : BaseResponse()

/**
 * url is the finished photo, which is loaded before the preview opens; taskid is passed on with
 * it.
 */
class MarryPhoto(val taskid: String, val url: String) : BaseResponse()

class MarryHighPhotoResult(val imageKey: String)

class MarrySerialNumberRequest(val imageKey: String, val taskid: String, val highPhotos: List<MarryHighPhotoResult>?)

@Parcelize
class MarrySerialNumberResult(val serialNumber: String, val url: List<String>?) : Parcelable

class MarrySerialNumberResponse(val result: MarrySerialNumberResult?) : BaseResponse()
