package com.cymezo.idPhotoVerify.model.http

/**
 * Every body the server answers carries a code; 200 means success, anything else comes with msg.
 */
open class BaseResponse(val code: Int = 200, val msg: String? = null)

/** A body whose payload is its result. */
class HttpResult<T>(val result: T?) : BaseResponse()
