/*
 * Checks how the app starts: the timed splash, the main screen's home list and entry buttons, the
 * privacy consent dialog, and how service calls handle a rejected user key and a dropped
 * connection. Each test drives activities under Robolectric and advances the main looper by hand,
 * so timings such as the splash delay are checked within a window. The shared server's request
 * count and failing switch let a test count the app's calls and make every call fail.
 */
package com.cymezo.idPhotoVerify

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.ui.changebackground.ChangeBackgroundActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackActivity
import com.cymezo.idPhotoVerify.ui.mine.PurseActivity
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.idPhotoVerify.util.ConfigHolder
import com.cymezo.productionDocument.MainActivity
import com.cymezo.productionDocument.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.time.Duration
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {
    @Test
    fun splashOpensMainWhichShowsTheServersHomeList() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Nothing has started at 1400 ms, but MainActivity has by 1600 ms, which pins the splash
        // delay between the two; the splash also finishes itself once it has started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(started(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainActivity::class.java.name, started(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
        // A second splash torn down before its delay runs out must start nothing, so after a
        // further 2000 ms no new screen has been started.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertNull(started(splash))

        val main = launch<MainActivity>()
        val list = main.findViewById<RecyclerView>(R.id.homeList)
        // The server's home list holds three specs, and the wait ends once the adapter has all of
        // them.
        waitFor { list.adapter?.itemCount == 3 }
        // A layout is forced so the first row has a view holder to read.
        list.layout(0, 0, 1000, 2000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("一寸", first.findViewById<TextView>(R.id.name).text)
        first.performClick()
        // Tapping the first row, 一寸, opens a screen carrying spec 101.
        assertEquals(101, started(main)!!.getParcelableExtra<com.cymezo.idPhotoVerify.model.http.Spec>("spec")!!.photoParams.specId)
    }

    @Test
    fun privacyConsentIsStoredOnAgreeAndAskedAgainAfterDisagree() {
        // An empty Privacy value means no consent yet, so the main screen shows the dialog.
        ConfigHolder.put("Privacy", "")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Gives the dialog's view, or null once no fragment with that tag is left.
        fun dialog() = main.supportFragmentManager.findFragmentByTag("privacyDialog")?.view
        shadowOf(Looper.getMainLooper()).idle()
        dialog()!!.findViewById<View>(R.id.privacyLink).performClick()
        assertEquals(AppStore.config.privacyUrl, started(main)!!.getStringExtra("url"))
        dialog()!!.findViewById<View>(R.id.agreementLink).performClick()
        // The agreement link appends the app's name to the configured agreement URL.
        assertEquals(AppStore.config.treatyUrl + "证件照制作", started(main)!!.getStringExtra("url"))

        dialog()!!.findViewById<View>(R.id.disagree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Disagreeing shows a toast and closes the dialog.
        assertEquals("您需同意后，才能继续使用证件照服务!", toast())
        assertNull(dialog())
        // After a disagreement, coming back to the screen asks again.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        dialog()!!.findViewById<View>(R.id.agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Agreeing stores YES, and with that value a later resume shows no dialog.
        assertEquals("YES", ConfigHolder.get("Privacy"))
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dialog())
    }

    @Test
    fun eachMainEntryOpensItsScreen() {
        val main = launch<MainActivity>()
        val screens = mapOf(
                R.id.takePhoto to SearchActivity::class.java, R.id.checkPhoto to SearchActivity::class.java,
                R.id.replaceBackground to ChangeBackgroundActivity::class.java, R.id.crop to CropPreviewActivity::class.java,
                R.id.customerService to ServiceActivity::class.java, R.id.orders to OrderListSelectActivity::class.java,
                R.id.feedback to FeedbackActivity::class.java, R.id.purse to PurseActivity::class.java)
        // Each entry is tapped in turn, and the started screen is compared by its full class name.
        for ((id, screen) in screens) {
            main.findViewById<View>(id).performClick()
            assertEquals(screen.name, started(main)!!.component!!.className)
        }
        // Both photo entries open SearchActivity and differ only in mode: checking passes 0,
        // taking passes 1.
        main.findViewById<View>(R.id.checkPhoto).performClick()
        assertEquals(0, started(main)!!.getIntExtra("activity_switch", -1))
        main.findViewById<View>(R.id.takePhoto).performClick()
        assertEquals(1, started(main)!!.getIntExtra("activity_switch", -1))
        // These three entries open the web screen with the URL from the app's config.
        for ((id, url) in mapOf(R.id.photoApi to AppStore.config.photoApi, R.id.shipping to AppStore.config.shipping, R.id.question to AppStore.config.question)) {
            main.findViewById<View>(id).performClick()
            val page = started(main)!!
            assertEquals(WebInfoActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("url"))
        }
        main.findViewById<View>(R.id.shareApp).performClick()
        val share = started(main)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing wraps a text Intent in a chooser, and the text names the app.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("证件照制作"))
    }

    @Test
    fun aRejectedUserKeyIsReplacedStoredAndTheRequestRetriedOnce() {
        // A user key the server never issued is rejected.
        AppStore.config.userId = "stale"
        val result = App.getInstance().service.faqs().test().awaitDone(10, TimeUnit.SECONDS)
        result.assertValue { it.code == 200 && it.result!!.size == 2 }
        // Three requests are made: the rejected call, one for a new key, and a single retry.
        assertEquals(3, server.requestCount)
        // The new key is one the server made, prefixed U, and it is saved under userKey as well as
        // set in the config.
        assertTrue(AppStore.config.userId.startsWith("U"))
        assertEquals(AppStore.config.userId, ConfigHolder.get("userKey"))
    }

    @Test
    fun anIoFailureIsRethrownWithTheUrl() {
        server.failing = true
        val result = App.getInstance().service.faqs().test().awaitDone(10, TimeUnit.SECONDS)
        // The error carries the full request URL, base plus faqs, as its message and keeps the
        // original I/O failure as its cause.
        result.assertError { it is IOException && it.message == server.base + "faqs" && it.cause is IOException }
    }
}
