package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.BaseResponse
import io.reactivex.functions.Function

/**
 * The map step after each call: a body whose code is not 200 fails the stream with the server's
 * message.
 */
class ResponseMapper<T : Any> : Function<T, T> {
    override fun apply(t: T): T {
        // Bodies that are not a BaseResponse pass unchecked. With no msg, code 500 gives
        // 请求失败（500）.
        if (t is BaseResponse && t.code != 200) {
            throw RuntimeException(t.msg ?: "请求失败（${t.code}）")
        }
        return t
    }
}
