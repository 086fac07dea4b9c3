/*
 * Tests the service and web screens. ServiceActivity shows the server's FAQs, or built-in
 * questions when that list is empty or fails, and opens answers, chat and dialing. WebInfoActivity
 * adds https to scheme-less addresses, closes for other schemes and switches to offline content
 * when there is no network. PhotoWebActivity exposes itself to page scripts, sends pay and login
 * requests through a proxy IWXAPI, and returns the results to the page as javascript: URLs.
 * WXPayEntryActivity turns pay responses into PayResult values for the PayCallbackHolder callback.
 */
package com.cymezo.idPhotoVerify

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder
import com.cymezo.idPhotoVerify.ui.pay.PayResult
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.productionDocument.wxapi.WXEntryActivity
import com.cymezo.productionDocument.wxapi.WXPayEntryActivity
import com.google.gson.JsonArray
import com.qiyukf.unicorn.api.Unicorn
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

class ServiceWebTest : AppTest() {
    private fun faqs(service: ServiceActivity): RecyclerView {
        val list = service.findViewById<RecyclerView>(R.id.faqs)
        // The adapter is set only once the FAQ request answers, so the test waits for it. The
        // layout then creates holders for the positions the tests read.
        waitFor { list.adapter != null }
        list.layout(0, 0, 1000, 2000)
        return list
    }

    /**
     * findViewHolderForAdapterPosition finds only laid-out holders, so the !! fails if faqs wasn't
     * called first.
     */
    private fun question(list: RecyclerView, position: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.name)

    @Test
    fun serviceShowsTheServersFaqsWhoseTapOpensTheAnswerAndTheChatGetsTheConfiguredSource() {
        val service = launch<ServiceActivity>()
        val list = faqs(service)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("照片保存在哪里？", question(list, 0).text)
        question(list, 0).performClick()
        // Tapping a question starts a screen with that question's url extra.
        assertEquals("https://portrait-studio.example/faq/save", started(service)!!.getStringExtra("url"))

        // Under the default display mode group1 is hidden; the next test sets mode 0 and sees it.
        assertEquals(View.GONE, service.findViewById<View>(R.id.group1).visibility)
        // Spaces in the shown number are turned into dashes, so the separators don't affect the
        // comparison.
        assertEquals("电话：400-800-1234", service.findViewById<TextView>(R.id.storageNumber).text.toString().replace(" ", "-"))
        service.findViewById<View>(R.id.storage).performClick()
        // The chat opened by the storage entry is read back from Unicorn.requests as a title and
        // source pair.
        val (title, source) = Unicorn.requests.last()
        assertEquals("客服", title)
        assertEquals("证件照制作", source.title)
        assertEquals(1001L, source.faqGroupId)
        service.findViewById<View>(R.id.printing).performClick()
        assertEquals(Intent.ACTION_DIAL, started(service)!!.action)
    }

    @Test
    fun anEmptyOrFailedFaqListFallsBackToTheBuiltInQuestionsAndModeZeroShowsTheFirstGroup() {
        // getDeclaredField with isAccessible writes displayMode directly, whatever its visibility.
        AppConfig::class.java.getDeclaredField("displayMode").apply { isAccessible = true }.setInt(AppStore.config, 0)
        // An empty server list falls back to three built-in questions.
        server.faqs = JsonArray()
        val service = launch<ServiceActivity>()
        assertEquals(3, faqs(service).adapter!!.itemCount)
        assertEquals(View.VISIBLE, service.findViewById<View>(R.id.group1).visibility)
        service.findViewById<View>(R.id.callPhone).performClick()
        // The call button dials the number without separators.
        assertEquals("tel:4008001234", started(service)!!.data.toString())

        server.failing = true
        val offline = launch<ServiceActivity>()
        // A failed request uses the same fallback, whose first question differs from the server's.
        assertEquals("在哪里保存照片？", question(faqs(offline), 0).text)

        // The fragment leaves before its list arrives, while the host lives on: nothing fails.
        server.failing = false
        // Swapping in a TestScheduler holds the FAQ request until triggerActions, so its result
        // can arrive after the fragment is gone.
        val io = TestScheduler()
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setIoSchedulerHandler { io }
        // Errors that RxJava cannot deliver land here; the list must stay empty.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val host = launch<ServiceActivity>()
            host.supportFragmentManager.run { beginTransaction().remove(findFragmentById(R.id.root)!!).commitNow() }
            io.triggerActions()
            // Runs whatever the delivered result posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Restores the default schedulers and error handler even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }

    /**
     * The url extra is what the screen loads, and OPEN_WITH_WEB_VIEW is set on every call.
     */
    private fun web(url: String): WebInfoActivity = launch(Intent(App.getInstance(), WebInfoActivity::class.java)
            .putExtra("url", url).putExtra("OPEN_WITH_WEB_VIEW", true))

    private fun loaded(activity: WebInfoActivity) = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun webPagesLoadInTheWebViewWithHttpsAddedAndOtherSchemesClose() {
        assertEquals("https://portrait-studio.example/a", loaded(web("https://portrait-studio.example/a")))
        assertEquals("https://portrait-studio.example/b", loaded(web("portrait-studio.example/b")))
        // An ftp address closes the screen, and so does a launch with no url.
        assertTrue(web("ftp://portrait-studio.example/c").isFinishing)
        assertTrue(launch<WebInfoActivity>().isFinishing)

        val page = web("https://portrait-studio.example/a")
        // A tel: link in the page is handed to an intent carrying that same uri.
        shadowOf(page.findViewById<WebView>(R.id.webView)).webViewClient.shouldOverrideUrlLoading(page.findViewById(R.id.webView), "tel:10086")
        assertEquals("tel:10086", started(page)!!.data.toString())

        val connectivity = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means offline. The treaty address, even with a suffix added, then
        // loads a bundled asset page, while other addresses show the no-internet hint.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("file:///android_asset/agree.html?name=证件照制作", loaded(web(AppStore.config.treatyUrl + "x")))
        val unknown = web("https://elsewhere.example/")
        assertEquals(App.getInstance().getString(R.string.web_info_no_internet), unknown.findViewById<TextView>(R.id.hint).text)
    }

    /** WeChat, as far as the app sees it: installed, and every request it is sent is kept. */
    private fun fakeWeChat(sent: MutableList<BaseReq>): IWXAPI = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
        when (method.returnType) {
            // Every boolean method answers true, and sendReq also keeps its request.
            Boolean::class.javaPrimitiveType -> {
                if (method.name == "sendReq") sent.add(args[0] as BaseReq)
                true
            }
            // Int methods answer 0 and all others null, so any call that needs an object back gets
            // none.
            Int::class.javaPrimitiveType -> 0
            else -> null
        }
    } as IWXAPI

    @Test
    fun thePageBridgePaysAndLogsInThroughWeChatAndGetsTheResultsBack() {
        val sent = mutableListOf<BaseReq>()
        // Set before the page launches, so its pay and login calls reach the fake.
        App.api = fakeWeChat(sent)
        val page = launch<PhotoWebActivity>(Intent(App.getInstance(), PhotoWebActivity::class.java).putExtra("url", "https://portrait-studio.example/photo"))
        val webView = page.findViewById<WebView>(R.id.webView)
        // The page itself is registered as the "android" JavaScript interface.
        assertSame(page, shadowOf(webView).getJavascriptInterface("android"))
        // A link on the same host loads in the WebView. A link to another host is handed to an
        // intent, and the WebView keeps its last page.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://portrait-studio.example/next")
        assertEquals("https://portrait-studio.example/next", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://elsewhere.example/")
        assertEquals("https://portrait-studio.example/next" to "https://elsewhere.example/", shadowOf(webView).lastLoadedUrl to started(page)!!.dataString)

        // The bridge arguments must reach the PayReq fields checked below.
        page.askWechatRequest("n1", "1900000109", "wx1", "1700000000", "SIGN", "wxapp", "Sign=WXPay")
        val pay = sent.last() as PayReq
        assertEquals("wx1", pay.prepayId)
        assertEquals("1700000000", pay.timeStamp)
        assertEquals("SIGN", pay.sign)
        // A pay result sent to WXPayEntryActivity comes back to the page as a javascript: URL, and
        // the entry screen finishes.
        val wxPay = launch<WXPayEntryActivity>()
        wxPay.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        waitFor { shadowOf(webView).lastLoadedUrl.contains("wxPayCallBack") }
        assertEquals("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:true})", shadowOf(webView).lastLoadedUrl)
        assertTrue(wxPay.isFinishing)

        // Login sends an auth request. A success passes its code to the page's success callback,
        // and a denial passes errStr to the failure callback.
        page.loginWx()
        assertTrue(sent.last() is SendAuth.Req)
        launch<WXEntryActivity>().onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "CODE1" })
        waitFor { shadowOf(webView).lastLoadedUrl.contains("login") }
        assertEquals("javascript:androidCallBack.loginSuccessCallBack(\"CODE1\")", shadowOf(webView).lastLoadedUrl)
        launch<WXEntryActivity>().onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED; errStr = "denied" })
        waitFor { shadowOf(webView).lastLoadedUrl.contains("loginFail") }
        assertEquals("javascript:androidCallBack.loginFailCallBack(\"denied\")", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun wechatPayResultsMapToSucceededCancelledAndFailed() {
        val results = mutableListOf<PayResult>()
        // The four onResp calls must give exactly four results, in order. The last is a login
        // response, not a pay response, and even with ERR_OK it counts as failed.
        PayCallbackHolder.register { results.add(it) }
        val wxPay = launch<WXPayEntryActivity>()
        for (code in listOf(BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM)) {
            wxPay.onResp(PayResp().apply { errCode = code })
        }
        wxPay.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals(listOf(PayResult.SucceededResult, PayResult.CancelledResult, PayResult.FailedResult, PayResult.FailedResult), results)
        // Unregisters the callback so it does not collect results in other tests.
        PayCallbackHolder.clear()
    }
}
