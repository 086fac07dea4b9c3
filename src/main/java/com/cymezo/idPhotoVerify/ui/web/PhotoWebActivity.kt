/*
 * Hosts a web page and exposes this activity to its script as "android". Through it the page can
 * save or share a poster, start a WeChat payment or login, or go back. Results return by loading
 * javascript: URLs that call androidCallBack functions, always inside runOnUiThread. Poster
 * bitmaps load through RxSchedulers, and saving asks for storage write permission first. Payment
 * outcomes arrive through the PayCallbackHolder callback registered in onCreate and cleared in
 * onDestroy; login outcomes arrive through the LoginUtil listener set in onCreate.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.TenpayParams
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder
import com.cymezo.idPhotoVerify.ui.pay.PayResult
import com.cymezo.idPhotoVerify.util.ActivityLauncher
import com.cymezo.idPhotoVerify.util.AppSettings
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ImageProcessor
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.Observable
import org.json.JSONObject
import java.io.File

class PhotoWebActivity : WebInfoActivity(), LoginUtil.LoginResultListener {

    /**
     * Pushes a payment outcome into the page as a payResult message; the load is wrapped in
     * runOnUiThread because WebView calls must run on the UI thread.
     */
    private fun callPayResult(paid: Boolean) {
        runOnUiThread {
            Log.i("123", "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:" + paid + "})")
            SensorsDataAutoTrackHelper.loadUrl(
                    findViewById<WebView>(R.id.webView), "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:" + paid + "})")
        }
    }


    override fun webViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Every branch returns true, so the WebView never navigates on its own. tel: links go
             * to the dialer, links to another host go to an external app, and same-host links are
             * loaded here explicitly.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    dial(url)
                    return true
                }
                // Only the site this screen was opened on gets the page bridge; other sites open
                // in the browser.
                if (Uri.parse(url).host != Uri.parse(this@PhotoWebActivity.url).host) {
                    // If no installed app can handle the link, the exception is swallowed and the
                    // tap does nothing.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (ignore: ActivityNotFoundException) {
                    }
                    return true
                }
                SensorsDataAutoTrackHelper.loadUrl(view, url)
                return true
            }
        }
    }

    override fun doBeforeLoad() {
        // Appends a fixed suffix to the existing user agent and registers the bridge before the
        // page loads, so the first page already sees both.
        findViewById<WebView>(R.id.webView).settings.userAgentString = findViewById<WebView>(R.id.webView).settings.userAgentString + " app/leqiApp/ex/formal"
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    // Called with the outcome of saving a poster; does nothing here
    fun onPosterSaved(saved: Boolean) {
    }

    override fun loginOK(platform: String, openid: String, token: String) {

    }
    //保存图片
    @JavascriptInterface
    fun savePoster(url: String) {
        savePosterFromUrl(url)
    }

    @JavascriptInterface
    fun shareToWx(scene: Int, url: String, content: String) {
        // The image is fetched twice, once by savePosterFromUrl and once here for sharing. Load
        // errors are only printed, so the page gets no failure signal.
        savePosterFromUrl(url)
        Observable.fromCallable { ImageLoader.loadBitmap(url) }.compose(RxSchedulers.applySchedulers()).subscribe({ b -> sendShareImage(scene, b, content) }, { it.printStackTrace() })
    }

    fun savePosterFromUrl(posterUrl: String) {
        Observable.fromCallable { ImageLoader.loadBitmap(posterUrl) }.compose(RxSchedulers.applySchedulers()).subscribe({ b -> saveWithPermission(b) }, { it.printStackTrace() })

    }

    private fun saveWithPermission(b: Bitmap) {
        // If permission is granted, the image goes to the public Pictures directory, with a
        // trailing separator on the path. If it is denied, it falls back to the app's private
        // filesDir, so a save is attempted either way.
        permissionHelper.request(code = PermissionHelper.Code.REQUEST_WRITE_STORAGE, permission = PermissionHelper.Permission.WRITE_EXTERNAL_STORAGE, onGrant = {
            saveBitmap(b, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator)
        }, onDeny = {
            saveBitmap(b, filesDir.path)
        }, message = null)
    }

    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String, appid: String, `package`: String) {
        Log.i("123", "androidCallBack.askWechatRequest" + noncestr + ":" + partnerid + prepayid + sign + appid + `package`)
        // parseInt throws NumberFormatException for a timestamp that is not numeric or lies
        // outside the Int range, and the payment is then never started.
        val timestampValue = Integer.parseInt(timestamp)
        val params = TenpayParams(appid, noncestr, `package`, partnerid, prepayid, sign, timestampValue)
        PayCallbackHolder.pay(params, App.api)
    }

    //登录
    @JavascriptInterface
    fun loginWx() {
        Log.i("123", "androidCallBack.startLogin")
        // Without WeChat installed the page receives no login callback, only the error report.
        if (App.api.isWXAppInstalled) {
            requestWxLogin()
        } else {
            // 未安装微信
            ErrorReporter.report(getString(R.string.wechat_not_installed))
        }
    }

    // 返回按钮
    @JavascriptInterface
    fun backNative() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Success maps to true, and failure or cancel map to false. Any other PayResult sends
        // nothing to the page.
        PayCallbackHolder.register {
            if (it == PayResult.SucceededResult) {
                callPayResult(true)
            } else if (it == PayResult.FailedResult || it == PayResult.CancelledResult) {
                callPayResult(false)
            }
        }
        LoginUtil.setListener(this)
    }


    private fun requestWxLogin() {
        // The app id is registered with the API before LoginUtil.register receives it.
        App.api.registerApp(AppStore.wxAppId)
        LoginUtil.register(App.api)
    }

    override fun loginFail(msg: String) {
        loginFailCallBack(msg)
    }
    /**
     * JSONObject.quote turns the message into a quoted string literal with quotes and backslashes
     * escaped, so any text stays a single argument in the javascript: call.
     */
    fun loginFailCallBack(msg: String) {
        runOnUiThread {
            SensorsDataAutoTrackHelper.loadUrl(
                findViewById<WebView>(R.id.webView),
                "javascript:androidCallBack.loginFailCallBack(${JSONObject.quote(msg)})"
            )
        }
    }
    fun loginSuccessCallBack(code: String) {
        runOnUiThread {
            SensorsDataAutoTrackHelper.loadUrl(findViewById<WebView>(R.id.webView),
                "javascript:androidCallBack.loginSuccessCallBack(${JSONObject.quote(code)})")
        }
    }

    override fun onLoginSuccess(code: String) {
        loginSuccessCallBack(code)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the PayCallbackHolder.register made in onCreate.
        PayCallbackHolder.clear()
    }

    fun sendShareImage(scene: Int, bmp: Bitmap, content: String) {
        App.api.registerApp(AppStore.wxAppId)
        // The 100x100 PNG scaled copy serves as the thumbnail bytes, while the full-size bitmap is
        // passed as the shared image.
        val data = BitmapUtil.compressToBytes(ImageProcessor.scale(100, 100, bmp), Bitmap.CompressFormat.PNG)
        ActivityLauncher.shareImage(App.api, bmp, content, data, scene)
    }

    private fun saveBitmap(b: Bitmap, path: String) {
        val file = File(AppSettings.resolvePath(path))
        val savedPath = ImageProcessor.saveToFile(b, file, Bitmap.CompressFormat.JPEG)
        // A null or empty returned path counts as failure. A non-empty path is checked again on
        // disk in verifySaved, and each outcome reaches onPosterSaved.
        if (savedPath != null && savedPath.length != 0) {
            verifySaved(savedPath)
        } else {
            ErrorReporter.report("保存失败")
            onPosterSaved(false)
        }
    }

    private fun verifySaved(path: String) {
        val file = File(path)
        if (file.exists()) {
            ErrorReporter.report("保存成功")
            onPosterSaved(true)
        } else {
            ErrorReporter.report("保存失败")
            onPosterSaved(false)
        }
    }
}
