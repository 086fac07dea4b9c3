/*
 * Logs the method and URL of each request as it enters the chain, and again when it returns or
 * fails with an IOException.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.util.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestInfo = request.url().toString()
        Logger.log("request start @${request.method()} $requestInfo")
        try {
            val chainProceed = chain.proceed(request)
            Logger.log("request end  @${request.method()} $requestInfo")
            return chainProceed
        } catch (e: IOException) {
            Logger.log("request end @${request.method()} $requestInfo ${e.message}")
            // Wrapping the error makes the URL the new exception's message and keeps the original
            // failure as its cause.
            throw IOException(requestInfo, e)
        }
    }
}
