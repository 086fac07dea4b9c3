/*
 * Shared base for the home screen. It creates and attaches a MainPresenter in initEvent and
 * detaches it in onDestroy. It gives empty MainView callbacks that subclasses can override. It
 * also offers helpers that open configured URLs or start the other feature screens. On every
 * resume it shows the privacy dialog until agreement is recorded in ConfigHolder under the key
 * Privacy.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Intent
import android.view.Gravity
import android.widget.Toast
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.changebackground.ChangeBackgroundActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.util.ActivityLauncher
import com.cymezo.idPhotoVerify.util.AppSettings
import com.cymezo.idPhotoVerify.util.ConfigHolder
import com.cymezo.idPhotoVerify.view.dialog.PrivacyDialog
import com.umeng.analytics.MobclickAgent

abstract class BaseMainActivity : BaseActivity(), MainView {

    protected var mainPresenter: MainPresenter? = null

    private var privacyDialog: PrivacyDialog? = null
    override fun initEvent() {
        // attachView comes before start(), so the presenter already has this activity as its view
        // when start runs.
        mainPresenter = MainPresenter().apply {
            attachView(this@BaseMainActivity)
            start()
        }
    }

    /**
     * Empty defaults; a subclass overrides the callbacks for the home data it renders.
     */
    override fun onGetAds(result: List<Ad>) {}

    override fun getHotFail() {}

    override fun getHomeListsData(result: List<Spec>) {}

    /**
     * These helpers read their targets from AppStore.config at call time, so a config change is
     * picked up on the next tap.
     */
    protected fun photoAPI() {
        showUrl(AppStore.config.photoApi)
    }

    protected fun shipping() {
        showUrl(AppStore.config.shipping)
    }

    protected fun question() {
        showUrl(AppStore.config.question)
    }

    protected fun customerService() {
        simpleStart(ServiceActivity::class.java)
    }

    protected fun intentOrderList() {
        simpleStart(OrderListSelectActivity::class.java)
    }

    protected fun shareApp() {
        ActivityLauncher.launch(this, 0)
    }

    fun crop() {
        MobclickAgent.onEvent(this, CountClick.HomeCrop.key)
        simpleStart(CropPreviewActivity::class.java)
    }

    /**
     * checkPhoto and takePhoto open the same SearchActivity and differ only in the activity_switch
     * extra: 0 here, 1 in takePhoto.
     */
    fun checkPhoto() {
        startActivity(Intent(this, SearchActivity::class.java).putExtra("activity_switch", 0))
    }

    fun replaceBackground() {
        MobclickAgent.onEvent(this@BaseMainActivity, CountClick.HomeReplaceBackground.key)
        simpleStart(ChangeBackgroundActivity::class.java)
    }

    fun takePhoto() {
        startActivity(Intent(this, SearchActivity::class.java).putExtra("activity_switch", 1))
    }

    /**
     * Finishes without calling super, so the default back handling is bypassed.
     */
    public override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainPresenter?.detachView()
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        // An empty value means the user has not agreed yet, so the dialog returns on every resume
        // until agree() stores a value.
        if (ConfigHolder.get("Privacy").isEmpty()) {
            showPrivacyDialog()
        }
    }


    private fun showPrivacyDialog() {
        privacyDialog = PrivacyDialog.getInstance()
        // If the returned instance is already added, showing it again would add the same fragment
        // twice, so stop here.
        if (privacyDialog!!.isAdded) {
            return
        }
        privacyDialog!!.setOnPrivacyClickListener(object : PrivacyDialog.OnPrivacyClickListener {
            override fun url() {
                // One channel name gets a fixed hosted page with the app name appended. Every
                // other channel uses the privacy URL from AppStore.config.
                val channelName = AppSettings.getChannel(this@BaseMainActivity).toLowerCase()
                if (channelName == "vivo") {
                    showUrlWithWebView("https://www.photo-terms.example/uniPrivacy/privacyPartner.html?product_name=" + getString(R.string.app_name))
                } else {
                    showUrlWithWebView(AppStore.config.privacyUrl)
                }
            }

            override fun agreeurl() {
                // Same channel split as url(). For other channels, the app name is appended
                // directly to the configured treaty URL.
                val channelName = AppSettings.getChannel(this@BaseMainActivity).toLowerCase()
                if (channelName == "vivo") {
                    showUrlWithWebView("https://www.photo-terms.example/treaty/agree_partner.html?name=" + getString(R.string.app_name))
                } else {
                    showUrlWithWebView(AppStore.config.treatyUrl + getString(R.string.app_name))
                }
            }

            override fun disagree() {
                // Only shows a centered long toast. Nothing is stored here, so the dialog appears
                // again on the next resume.
                runOnUiThread {
                    val toast = Toast.makeText(App.getInstance(), "您需同意后，才能继续使用证件照服务!", Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }

            override fun agree() {
                // Any non-empty value stops onResume from showing the dialog again.
                ConfigHolder.put("Privacy", "YES")
            }
        })
        privacyDialog!!.show(supportFragmentManager, "privacyDialog")
    }
}
