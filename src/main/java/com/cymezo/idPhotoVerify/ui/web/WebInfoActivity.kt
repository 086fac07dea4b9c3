/*
 * Shows a URL passed in the launching intent, either in a Chrome Custom Tab or in this screen's
 * own WebView. initUI reads and normalizes the url extra and closes the screen if it is blank or
 * not http/https; onCreate then either hands the url to Chrome and finishes, or calls refresh.
 * refresh loads the url into the WebView when online, or maps a fixed set of known addresses to
 * bundled asset pages when offline, otherwise showing a tappable hint that retries. While a page
 * loads, WebChromeClient progress callbacks drive an animated progress bar that hides itself once
 * it reaches 100.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.ActivityLauncher
import com.cymezo.idPhotoVerify.util.ColorResolver
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import android.widget.ProgressBar
import java.net.URLEncoder

open class WebInfoActivity : BaseActivity() {
    /**
     * Looked up on each access rather than cached, so it always reads the bar from the current
     * layout.
     */
    private val progressBar: ProgressBar get() = findViewById(R.id.progressBar)


    /**
     * Holds the normalized address once initUI has run; refresh and launchChrome read it, and
     * refresh asserts it non-null.
     */
    protected var url: String? = ""

    override fun getViewId() = R.layout.activity_web_info

    /**
     * Subclasses can override this to force the embedded WebView; otherwise the OPEN_WITH_WEB_VIEW
     * extra decides, defaulting to false, which lets Chrome be used when it is installed.
     */
    open fun openWithWebView(): Boolean {
        return intent.getBooleanExtra("OPEN_WITH_WEB_VIEW", false)
    }

    protected open fun webViewClient(): WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true stops the WebView from loading tel: links, which go to dial instead;
            // every other URL returns false so the WebView loads it itself.
            if (url.startsWith("tel:")) {
                dial(url)
                return true
            }

            return false
        }
    }

    private fun hideHint() {
        findViewById<TextView>(R.id.hint)?.visibility = GONE
    }

    /**
     * The hint also acts as a retry button, since onCreate wires its click to refresh.
     */
    private fun hintNoInternet() {
        findViewById<TextView>(R.id.hint).run {
            text = getString(R.string.web_info_no_internet)
            visibility = VISIBLE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init(url: String) {
        // Progress updates feed setProgressAnimation, and each received title becomes the screen
        // title.
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                setProgressAnimation(newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                setTitle(view.title)
            }
        }

        findViewById<WebView>(R.id.webView).webViewClient = webViewClient()

        // Downloads are not handled in the WebView; the download URL is passed to whatever app
        // accepts ACTION_VIEW for it, and the other callback arguments are ignored.
        findViewById<WebView>(R.id.webView).setDownloadListener { downloadUrl, userAgent, contentDisposition, mimeType, contentLength ->
            val uri = Uri.parse(downloadUrl)
            val intent = Intent(Intent.ACTION_VIEW)
                .setData(uri)

            startActivity(intent)
        }

        // initUI leaves the WebView invisible, so it is only shown once a page is about to load.
        findViewById<WebView>(R.id.webView).visibility = VISIBLE

        findViewById<WebView>(R.id.webView).settings.run {
            javaScriptEnabled = true
            databaseEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Hook for subclasses, run after the clients and settings are in place and just before
        // loadUrl.
        doBeforeLoad()
        Log.i("123", url)
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    protected open fun doBeforeLoad() {
    }

    override fun initUI() {
        hideHint()

        try {
            findViewById<WebView>(R.id.webView).setBackgroundColor(ColorResolver.getColor(this, R.color.transparent))
            findViewById<WebView>(R.id.webView).visibility = INVISIBLE

            url = intent.getStringExtra("url")
            // A missing or blank url extra leaves nothing to show, so the screen closes at once.
            if (url.isNullOrBlank()) {
                finish()
                return
            }

            Uri.parse(url).scheme.let {
                if (it == null) {
                    url = "https://$url"
                } else if (!it.equals("http", true) && !it.equals("https", true)) {
                    url = ""
                    finish()
                    return
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        // Back steps through the WebView's own history before leaving the screen.
        if (findViewById<WebView>(R.id.webView).canGoBack())
            findViewById<WebView>(R.id.webView).goBack()
        else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initUI closes the screen when it has no page to show.
        if (isFinishing) return

        setTitle("")

        // Chrome is preferred when installed and the WebView is not requested; if launching it
        // throws ActivityNotFoundException, the page falls back to the WebView path.
        if (ActivityLauncher.isPackageInstalled(this, "com.android.chrome") &&
                !openWithWebView()
        ) {
            try {
                launchChrome()
            } catch (e: ActivityNotFoundException) {
                refresh()
            }
        } else {
            refresh()
        }
        findViewById<TextView>(R.id.hint).setOnClickListener {
            refresh()
        }
    }

    private fun launchChrome() {
        CustomTabsIntent.Builder()
                .apply {
                    setShowTitle(true)
                    setToolbarColor(resources.getColor(R.color.colorPrimaryDark))
                    setStartAnimations(this@WebInfoActivity, R.anim.slide_right_in, R.anim.slide_left_out)
                    setExitAnimations(this@WebInfoActivity, R.anim.slide_left_in, R.anim.slide_right_out)
                }
                .build()
                .apply {
                    // Inside this apply, intent is the Custom Tabs intent, so setting the package
                    // makes the tab open in Chrome only; the activity finishes right after,
                    // leaving only the tab on screen.
                    intent.setPackage("com.android.chrome")
                    launchUrl(this@WebInfoActivity, Uri.parse(url))
                    finish()
                }
    }

    private fun refresh() {
        Logger.log(url)
        // Offline, each known address is checked as a substring in this order and the first match
        // loads its bundled page with the hint hidden; addresses that match none report the
        // missing connection and show the retry hint instead.
        if (RxSchedulers.isNetworkUnavailable()) {
            // without a connection, known pages are served from the bundled assets
            if (url!!.contains("http://www.portrait-studio.example/uniPrivacy/privacy.html?product_name=${URLEncoder.encode("二寸证件照制作")}")) {
                hideHint()
                init("file:///android_asset/privacy-ercunzhizuo.html?product_name=${URLEncoder.encode("二寸证件照制作")}")
            } else
                if (url!!.contains("https://portrait-studio.example/treaty/agree.html")) {
                    hideHint()
                    init("file:///android_asset/agree.html?name=" + getString(R.string.app_name))
                } else
                    if (url!!.contains("https://www.portrait-studio.example/uniPrivacy/privacyZhaojian.html?product_name=")) {
                        hideHint()
                        init("file:///android_asset/vivoprivacy.html?name=" + getString(R.string.app_name))
                    } else
                        if (url!!.contains("https://www.portrait-studio.example/treaty/agree_zhaojian.html?name")) {
                            hideHint()
                            init("file:///android_asset/vivoagree.html?name=" + getString(R.string.app_name))
                        } else
                            if (url!!.contains("https://portrait-studio.example/company")) {
                                hideHint()
                                init("file:///android_asset/leqi.html")
                            } else if (url!!.contains("http://portrait-studio.example/delivery_instructions", false)) {
                                hideHint()
                                init("file:///android_asset/delivery_instructions.html")
                            } else if (url!!.contains("https://portrait-studio.example/privacy-zjzapp", false)) {
                                hideHint()
                                init("file:///android_asset/privacy-zjzapp.html")
                            } else if (url!!.contains("https://portrait-studio.example/privacy-zjzzz/", false)) {
                                hideHint()
                                init("file:///android_asset/privacy-zjzzz.html")
                            } else {
                                ErrorReporter.report(applicationContext.getString(R.string.no_internet))
                                hintNoInternet()
                            }
        } else {
            hideHint()
            // Online, the url normalized by initUI is loaded as is.
            init(url!!)
        }
    }

    private lateinit var progressAnimator: ObjectAnimator

    /**
     * The listener hides the bar and detaches listeners only when an animation ends with the bar
     * at 100, so intermediate steps keep it visible.
     */
    private fun setProgressCompleteListener() = progressAnimator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)

            if (progressBar.progress == 100) {
                progressBar.visibility = GONE
                progressAnimator.removeAllListeners()
            }
        }
    })

    private fun setProgressAnimation(newProgress: Int) {
        progressBar.visibility = VISIBLE

        val originalProgress = progressBar.progress
        // A smaller remaining distance gets a longer time per step: going from 20 to 60 gives
        // stretchFactor 40/20 = 2, stretch (2+2)*3 = 12 and 40*12 = 480 ms, while 80 to 100 gives
        // stretch 6 and 20*6 = 120 ms.
        val stretchFactor = (100 - newProgress) / 20
        val stretch = (2 + stretchFactor) * 3
        val most = (newProgress - originalProgress) * stretch
        // A drop in progress makes most negative, so the bar jumps back with zero duration.
        val duration = when {
            most < 0 -> 0
            else -> most
        }

        // Each call builds a new animator starting from the bar's current value, replaces the
        // field with it, and attaches the completion listener before starting.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", originalProgress, newProgress)
                .setDuration(duration.toLong())
        setProgressCompleteListener()

        progressAnimator.interpolator = AccelerateDecelerateInterpolator()
        progressAnimator.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView's page and resources along with the screen.
        findViewById<WebView>(R.id.webView).onPause()
        findViewById<WebView>(R.id.webView).destroy()
    }

    /**
     * Mirrors back: the WebView's history is used first, then onBackPressed, which checks
     * canGoBack again before leaving.
     */
    override fun home() = when {
        findViewById<WebView>(R.id.webView).canGoBack() -> findViewById<WebView>(R.id.webView).goBack()
        else -> onBackPressed()
    }

}
