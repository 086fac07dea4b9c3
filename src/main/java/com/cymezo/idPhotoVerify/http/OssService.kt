package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.OssParams
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Url

interface OssService {
    /** An upload address and the key the uploaded image is known by afterwards. */
    @GET("oss/params")
    fun getOssParams(): Observable<OssParams>

    @PUT
    fun upload(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>
}
