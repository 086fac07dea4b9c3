/*
 * Base class for the Robolectric tests. Before each test it starts a StubServer, points the app's
 * API base at it, resets the shared AppStore fields and stores Privacy as YES; after each test it
 * shuts the server down. Helpers launch activities, read started intents and toasts, and idle the
 * main looper until a condition holds. Other helpers draw a synthetic portrait and answer an
 * activity's pending picture request with it.
 */
package com.cymezo.idPhotoVerify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.cymezo.idPhotoVerify.util.ConfigHolder
import com.cymezo.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs the app under Robolectric against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        AppStore.config.apiBaseUrl = server.base
        // Resetting these shared fields keeps data cached by one test out of the next.
        AppStore.groups = mutableListOf()
        AppStore.figures = null
        AppStore.marryResponse = null
        AppStore.priceLoaded = false
        ConfigHolder.put("Privacy", "YES")
    }

    @After
    fun stopServer() = server.shutdown()

    /** Runs the main looper until the condition holds; requests run on other threads. */
    protected fun waitFor(condition: () -> Boolean) {
        // Gives up after 15 seconds, polling every 20 ms; the looper is idled before each check so
        // that posted results land.
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    protected inline fun <reified T : Activity> launch(intent: Intent? = null): T =
            Robolectric.buildActivity(T::class.java, intent).setup().get()

    protected fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** A portrait: a dark figure in the middle of a plain light background. */
    protected fun portrait(width: Int, height: Int, background: Int = Color.rgb(230, 230, 230)): Bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                eraseColor(background)
                // The figure covers the middle third of the width, from a quarter of the height
                // down to the bottom; for 60x80 that is x 20..39 and y 20..79.
                for (x in width / 3 until width * 2 / 3) for (y in height / 4 until height) setPixel(x, y, Color.rgb(60, 40, 30))
            }

    /** Answers the activity's last request for a picture (album or camera) with the photo. */
    protected fun answerPicture(activity: Activity, photo: Bitmap) {
        val request = shadowOf(activity).nextStartedActivityForResult
        val data = Intent().putExtra("data", photo)
        // An album pick needs a file uri, so the photo is also written as a PNG to the cache dir;
        // other requests get only the bitmap extra.
        if (request.intent.action == Intent.ACTION_PICK) {
            val file = java.io.File(activity.cacheDir, "picked${System.nanoTime()}.png")
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
            data.data = android.net.Uri.fromFile(file)
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
    }
}
