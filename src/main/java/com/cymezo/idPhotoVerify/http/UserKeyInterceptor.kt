package com.cymezo.idPhotoVerify.http

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.util.ConfigHolder
import okhttp3.Interceptor
import okhttp3.Response

class UserKeyInterceptor(val gson: Gson) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) {
            // peekBody leaves the original body unread for the caller; Long.MAX_VALUE copies all
            // of it.
            val string = response.peekBody(Long.MAX_VALUE).string()
            try {
                val baseResponse = gson.fromJson(string, BaseResponse::class.java)
                // These are the body's code field, not HTTP statuses; the key is fetched
                // synchronously on this thread.
                if (baseResponse.code == 408 || baseResponse.code == 423) {
                    val userKey = App.getInstance().service.getUserKey().execute().body()?.userKey
                    if (userKey != null) {
                        ConfigHolder.setUserKey(userKey)
                        AppStore.config.userId = userKey
                        // The retried response is returned unchecked, so a request is retried at
                        // most once; the first response is closed before it.
                        response.close()
                        return proceedWithUserKey(chain)
                    }
                }
            } catch (e: Exception) {
                // an unreadable body or a failed key refresh keeps the original response
            }
        }
        return response
    }

    private fun proceedWithUserKey(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
                .header("User-Key", AppStore.config.userId)
                .build()
        return chain.proceed(newRequest)
    }
}
