/*
 * Provides the singleton HTTP stack to AppComponent: one Gson shared by the converter and
 * UserKeyInterceptor, one OkHttpClient, and one Retrofit from which both service interfaces are
 * created.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.AppStore
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class HttpModule {

    @Provides
    @Singleton
    fun gson(): Gson = Gson()

    @Provides
    @Singleton
    fun client(gson: Gson): OkHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val userKey = AppStore.config.userId
                val request = chain.request()
                chain.proceed(if (userKey.isEmpty()) request else request.newBuilder().header("User-Key", userKey).build())
            }
            .addInterceptor(UserKeyInterceptor(gson))
            .addInterceptor(LoggingInterceptor())
            .build()

    @Provides
    @Singleton
    fun retrofit(client: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
            .baseUrl(AppStore.config.apiBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    @Provides
    @Singleton
    fun httpService(retrofit: Retrofit): HttpService = retrofit.create(HttpService::class.java)

    @Provides
    @Singleton
    fun ossService(retrofit: Retrofit): OssService = retrofit.create(OssService::class.java)
}
