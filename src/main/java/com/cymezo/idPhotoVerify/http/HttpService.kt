package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.ChangeBackground
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.FaqResult
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.HomeResult
import com.cymezo.idPhotoVerify.model.http.HttpResult
import com.cymezo.idPhotoVerify.model.http.MarryPhoto
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.MarrySpecResponse
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.model.http.PhotoParams1
import com.cymezo.idPhotoVerify.model.http.PriceResult
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.PurseOrderRespon
import com.cymezo.idPhotoVerify.model.http.PurseRespon
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.model.http.SpecGroup
import com.cymezo.idPhotoVerify.model.http.TenpayParams
import com.cymezo.idPhotoVerify.model.http.UserKey
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HttpService {
    /**
     * A plain Call, run by whoever calls it; UserKey is not a BaseResponse, so ResponseMapper
     * would pass it through without a code check.
     */
    @GET("user/key")
    fun getUserKey(): Call<UserKey>

    @GET("home")
    fun home(): Observable<HomeResult>

    @GET("price")
    fun getDefaultPrice(): Observable<PriceResult>

    /**
     * The answer is wrapped in HttpResult, so the list is in result and may be null even when the
     * code is 200.
     */
    @GET("spec/groups")
    fun specList(): Observable<HttpResult<MutableList<SpecGroup>>>

    @GET("spec/figures")
    fun figureSpecs(): Observable<HttpResult<List<FigureResult>>>

    @GET("spec/marry")
    fun marrySpec(): Observable<MarrySpecResponse>

    @GET("spec")
    fun spec(@Query("specId") specId: Int): Observable<HttpResult<Spec>>

    @GET("spec/search")
    fun searchSpecs(@Query("name") name: String): Observable<HttpResult<MutableList<PhotoParams1>>>

    /**
     * imageKey is the key OssParams gave for the uploaded image; specId selects the spec the photo
     * is checked against.
     */
    @GET("photo/check")
    fun checkPhoto(@Query("specId") specId: Int, @Query("imageKey") imageKey: String): Observable<CheckResult>

    @GET("background/change")
    fun changeBackground(@Query("imageKey") imageKey: String): Observable<ChangeBackground>

    /**
     * Answers the cut-out image and its backdrops; CameraFigureActivity loads them all before
     * showing any.
     */
    @GET("figure/cutout")
    fun figureCutout(@Query("specId") specId: Int, @Query("imageKey") imageKey: String): Observable<BackgroundResponse>

    /**
     * Both order calls are POSTs whose request object Gson writes as the JSON body.
     */
    @POST("figure/order")
    fun getFigureOrder(@Body request: FigureSerialNumberRequest): Observable<FigureSerialNumberResponse>

    @GET("marry/photo")
    fun marryPhoto(@Query("imageKey") imageKey: String): Observable<MarryPhoto>

    @POST("marry/order")
    fun marrySerialNumber(@Body request: MarrySerialNumberRequest): Observable<MarrySerialNumberResponse>

    @GET("print/info")
    fun getPrintInfo(@Query("serialNumber") serialNumber: String, @Query("count") count: Int, @Query("backNumber") backNumber: Int): Observable<PrintResponse>

    @POST("order/confirm")
    fun confirmOrder(@Body request: ConfirmOrderRequest): Observable<ConfirmedOrder>

    @GET("order/pay")
    fun payParams(@Query("orderId") orderId: String): Observable<TenpayParams>

    @GET("orders")
    fun orders(): Observable<HttpResult<MutableList<Order>>>

    @GET("order")
    fun order(@Query("orderId") orderId: String): Observable<HttpResult<Order>>

    /**
     * A POST that still carries its ids in the query string, not in a body; the format of that
     * string is left to the caller.
     */
    @POST("orders/delete")
    fun deleteOrders(@Query("orderIds") orderIds: String): Observable<BaseResponse>

    @GET("faqs")
    fun faqs(): Observable<FaqResult>

    @POST("feedback")
    fun upload(@Body feedback: Feedback): Observable<BaseResponse>

    @GET("purse/offers")
    fun queryPaidOffer(@Query("type") type: String): Observable<PaidOfferRequest>

    /**
     * Sends PurseOrderRespon as the JSON body and answers a PayOffRequest carrying orderId and
     * fee.
     */
    @POST("purse/order")
    fun createOrder(@Body request: PurseOrderRespon): Observable<PayOffRequest>

    /**
     * PurseRespon extends no BaseResponse, but the HttpResult wrapper does, so ResponseMapper
     * still checks the code.
     */
    @GET("purse/log")
    fun purseLog(): Observable<HttpResult<List<PurseRespon>>>
}
