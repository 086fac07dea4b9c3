package com.cymezo.idPhotoVerify

import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.productionDocument.MainActivity
import com.cymezo.productionDocument.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (README): starts the app from its launcher under Robolectric, with the server
 * stand-in, and prints what the main screen shows. Not a test: run it with -Dtest=StartApp.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 1500 ms covers the splash delay, after which the splash has started the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val main = Robolectric.buildActivity(MainActivity::class.java, started(splash)).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.homeList)
        waitFor { list.adapter != null }
        // The entries are the takePhoto button and its siblings; every child of that parent is
        // cast to Button.
        val grid = main.findViewById<Button>(R.id.takePhoto).parent as ViewGroup
        println("== ${main.getString(R.string.app_name)}: main screen")
        println("Entries: " + (0 until grid.childCount).joinToString(" | ") { (grid.getChildAt(it) as Button).text })
        // The adapter is assumed to hold Spec items.
        @Suppress("UNCHECKED_CAST")
        println("${main.getString(R.string.home_list)}: " + (list.adapter as BaseAdapter<Spec>).list.joinToString(" | ") {
            "${it.photoParams.specName} ${it.pxString}"
        })
    }
}
