package com.cymezo.productionDocument

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

class SplashActivity : BaseActivity() {
    private var adShow = false
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a 1.5 second delay, opens MainActivity and finishes so Back does not return to the
        // splash; leaving the splash before then cancels it.
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 1500)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun getViewId(): Int {
        return R.layout.activity_splash
    }

}
