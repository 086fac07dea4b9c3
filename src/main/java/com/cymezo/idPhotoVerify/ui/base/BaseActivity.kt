/*
 * Abstract base for the app's screens: onCreate runs a fixed sequence of light status bar, layout
 * inflation from getViewId, status bar tint, dependency injection, toolbar setup and then the
 * subclass hooks initUI and initEvent. Every screen gets the same options menu with one "next"
 * item, hidden at first, which subclasses label, show or enable through the protected helpers. The
 * MvpView contract is met by exposing the injected services, a CompositeDisposable that is
 * recreated on demand and disposed in onDestroy, and one reused ProgressDialog for loading states.
 * The remaining methods are navigation helpers for web pages, the dialer, the image picker and
 * system settings.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.InflateException
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.HttpService
import com.cymezo.idPhotoVerify.http.OssService
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.idPhotoVerify.util.ActivityLauncher
import com.cymezo.idPhotoVerify.util.AccountManager
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.analytics.MobclickAgent
import dagger.Lazy
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity(), MvpView {

    /**
     * Created in onCreate right after injection, and every permission result is forwarded to it
     * without calling super.
     */
    lateinit var permissionHelper: PermissionHelper

    @Inject
    protected lateinit var gson: Gson

    @Inject
    protected lateinit var ossService: OssService

    @Inject
    protected lateinit var baseService: HttpService

    /**
     * Wrapped in dagger Lazy, so the AccountManager is only obtained when get() is first called.
     */
    @Inject
    lateinit var accountManager: Lazy<AccountManager>

    /**
     * The "next" menu item, null until onCreateOptionsMenu runs, so the next-item helpers do
     * nothing before the menu exists.
     */
    private var item: MenuItem? = null
    protected var dialog: ProgressDialog? = null

    private var disposables: CompositeDisposable? = null

    /**
     * resolveRefs is true, so a theme attribute that points to a color resource is followed to its
     * final value, and data then holds the color int.
     */
    private fun resolveTint() {
        val typedValue = TypedValue()
        this.theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)
        setTintColor(typedValue.data)
    }

    private fun setContentView() {
        val layoutId = getViewId()
        // A layout id of 0 means the subclass supplies no layout, so no content view is set and
        // initToolbar later finds no toolbar.
        if (layoutId == 0) {
            return
        }

        try {
            setContentView(layoutId)
        } catch (e: InflateException) {
            // An inflation failure finishes the activity instead of crashing, but onCreate still
            // runs its remaining steps afterwards.
            Logger.log(e)
            finish()
        }
    }

    private fun initToolbar() {
        // The toolbar is optional, and layouts without it get no support action bar, so hideHome
        // is then a no-op.
        if (findViewById<Toolbar>(R.id.toolbar) == null) {
            return
        }
        this.setSupportActionBar(findViewById(R.id.toolbar))
        this.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            // The built-in title is hidden because screens show their title in R.id.titleView
            // through setTitle.
            it.setDisplayShowTitleEnabled(false)
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            // The navigation icon is read after setDisplayHomeAsUpEnabled(true), so the up arrow
            // exists by the time it is tinted.
            val drawable = toolbar.navigationIcon
            drawable?.setTint(resources.getColor(R.color.title_color))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here and routed to onBackPressed, so subclass overrides of
        // onBackPressed also handle the hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // The pending transition is set right after finish so the closing screen slides out to the
        // right.
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    protected fun setTintColor(@ColorInt color: Int) {
        window.statusBarColor = color
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR  // 通知 SystemUI 绘制黑色字体的状态栏

        // Order matters: views must exist before initToolbar, and initUI and initEvent run last so
        // subclasses can use injected fields and permissionHelper.
        setContentView()
        resolveTint()
        // Injected fields are only usable from this point on, so getViewId and layout inflation
        // cannot rely on them.
        App.component.inject(this)
        permissionHelper = PermissionHelper(this)
        initToolbar()
        initUI()
        initEvent()
    }

    open fun initUI() {}

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)
        if (menu != null) {
            item = menu.findItem(R.id.next)
            // The next item starts hidden on every screen, and setNextAction is where a subclass
            // may label or show it.
            hideNext()
            setNextAction()
        }
        return super.onCreateOptionsMenu(menu)
    }

    protected open fun setNextAction() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                home()
            }
            R.id.next -> {
                onNextPressed()
            }
        }
        // Both handled items still fall through to super, and its result is returned unchanged
        // after the selection is tracked for analytics.
        return super.onOptionsItemSelected(item).apply {
            SensorsDataAutoTrackHelper.trackMenuItem(this@BaseActivity, item)
        }
    }

    protected open fun onNextPressed() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops pending Rx subscriptions from delivering results to the destroyed
        // screen.
        hideLoading()
        disposables?.dispose()
    }

    override fun gson() = gson

    override fun ossService() = ossService

    override fun baseService() = baseService

    override fun context(): BaseActivity = this

    open fun initEvent() {

    }

    abstract fun getViewId(): Int

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionHelper.handleResult(requestCode, grantResults)
    }

    override fun showError(e: Throwable) {
        ErrorReporter.report(e)
    }

    override fun showLoading(@StringRes id: Int) {
        this.showLoading(getString(id))
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun disposables(): CompositeDisposable {
        // A disposed CompositeDisposable disposes anything added later at once, so a fresh one is
        // created whenever the old one is gone or disposed.
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
        return disposables!!
    }

    override fun showLoading(text: String) {
        // Posted to the UI thread so presenters can call it from background threads, and the
        // dialog cannot be cancelled by the user.
        runOnUiThread {
            showLoading(text, false)
        }
    }

    fun showUrl(url: String?) {
        // A null or empty URL is ignored without any message.
        if (url == null || url.isEmpty()) return
        showUrl(url, false)
    }

    protected open fun home() {
        this.onBackPressed()
    }

    private fun showUrl(url: String, openWithWebView: Boolean) {
        // The URL and the web-view flag travel as extras under these keys, where showUrl(String?)
        // passes false and showUrlWithWebView passes true.
        val intent = Intent(this, WebInfoActivity::class.java)
                .putExtra("url", url)
                .putExtra("OPEN_WITH_WEB_VIEW", openWithWebView)
        this.startActivity(intent)
    }

    protected fun setTitle(titleString: String? = null) {
        val view = findViewById<TextView>(R.id.titleView)
        // Calling it with no argument clears the title, and layouts without R.id.titleView are
        // skipped.
        view?.text = titleString
    }

    protected fun hideNext() {
        this.item?.isVisible = false
    }

    protected fun setNextEnabled(enabled: Boolean) {
        this.item?.isEnabled = enabled
    }

    fun chooseImage() {
        val intent = Intent()
                .setAction(Intent.ACTION_PICK)
                .setType("image/*")
        try {
            // Subclasses that handle the picked image in onActivityResult must match request code
            // 2222, and a launch failure is logged and reported rather than thrown.
            startActivityForResult(intent, 2222)
        } catch (e: Exception) {
            Logger.log(e.message)
            ErrorReporter.report("${e.message}")
        }
    }

    protected fun setNext(s: String) {
        this.item?.let {
            it.title = s
        }
        this.showNext()
    }

    protected fun showNext() {
        this.item?.isVisible = true
    }

    fun showLoading(text: String?, cancelable: Boolean) {
        // The dialog is created once and reused, so a null text keeps the previous message, which
        // starts as loading_data.
        if (dialog == null) {
            initLoadingDialog()
        }
        this.dialog?.let {
            if (text != null) {
                it.setMessage(text)
            }
            it.setCancelable(cancelable)
            // Showing is skipped while finishing, and a RuntimeException from show is logged
            // instead of crashing.
            if (!isFinishing) {
                try {
                    it.show()
                } catch (e: RuntimeException) {
                    Logger.log(e)
                }
            }
        }
    }

    override fun showLoading() {
        this.showLoading(null, false)
    }

    override fun hideLoading() {
        this.dialog?.let {
            // Dismissal only happens when the dialog is showing, and it is posted to the UI
            // thread, where the dialog field is read again.
            if (it.isShowing) {
                runOnUiThread {
                    this.dialog?.dismiss()
                }
            }
        }
    }

    protected fun initLoadingDialog() {
        // Any existing dialog is hidden before it is replaced so the old one does not stay on
        // screen.
        this.hideLoading()
        this.dialog = ProgressDialog(this, R.style.ProgressDialogTheme).apply {
            this.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            this.setMessage(getString(R.string.loading_data))
        }
    }

    protected fun hideHome() {
        this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    fun toSystemSettings() {
        AlertDialog.Builder(this)
                .setTitle(R.string.permission_title)
                .setMessage("跳转系统设置界面")
                .setPositiveButton(android.R.string.ok) { dialogInterface, which ->
                    ActivityLauncher.openSettings(this)
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which)
                }
                .show()
    }

    fun dial(phoneNumber: String) {
        try {
            // The tel: prefix is added only when missing, so "12345" becomes "tel:12345" and
            // "tel:12345" is used as is.
            val url = if (!phoneNumber.startsWith("tel:")) {
                "tel:$phoneNumber"
            } else {
                phoneNumber
            }
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)).apply {
                // Assigning flags replaces any flags the intent already had.
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        } catch (ignore: ActivityNotFoundException) {
            // Reached when no app can handle the dial intent, and the user-facing message is
            // reported instead.
            ErrorReporter.report(getString(R.string.no_call_app))
        }
    }

    fun simpleStart(clazz: Class<out AppCompatActivity>) {
        startActivity(Intent(this, clazz))
    }

    fun simpleStart1(clazz: Class<out AppCompatActivity>) {
        startActivity(Intent(this, clazz))
    }

    fun clearAndStart(clazz: Class<out BaseActivity>) {
        val intent = Intent(this, clazz)
        // With CLEAR_TOP and SINGLE_TOP, a target already in the back stack has the activities
        // above it cleared and receives the intent through onNewIntent instead of being recreated.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        this.startActivity(intent)
        // This screen finishes as well, even when it is not above the target.
        this.finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    fun toMain() {
        clearAndStart(AppConfig.mainActivityClass())
    }

    protected fun translateY(view: View, startY: Float, endY: Float) {
        // Moves the view's translationY from startY to endY over 300 ms after a 50 ms delay,
        // easing in and out.
        ObjectAnimator.ofFloat(view, "translationY", startY, endY).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            startDelay = 50
        }.start()
    }

    fun showUrlWithWebView(url: String) {
        showUrl(url, true)
    }
}
