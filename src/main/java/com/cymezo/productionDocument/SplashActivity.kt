package com.cymezo.productionDocument

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

class SplashActivity : BaseActivity() {
    private var adShow = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a 1.5 second delay, opens MainActivity and finishes so Back does not return to the
        // splash.
        Handler().postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 1500)
    }

    override fun getViewId(): Int {
        return R.layout.activity_splash
    }

}
