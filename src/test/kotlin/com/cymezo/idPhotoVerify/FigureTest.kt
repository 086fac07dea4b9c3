/*
 * Exercises the figure and wedding-photo flows against the StubServer. A camera screen gets a
 * portrait, a backdrop is picked and the preview shows the composed photo. From there the tests
 * order through PaymentActivity or SerialNumberActivity, open the print page and retake. Orders
 * are confirmed directly through the app's service with blockingFirst, so that the stored order
 * can be checked. A last check rebinds a thumbnail row while loads are pending and expects the row
 * to keep its latest item's image.
 */
package com.cymezo.idPhotoVerify

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResult
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.preview.FigurePreviewActivity
import com.cymezo.idPhotoVerify.ui.preview.MarryPreviewActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.BitmapCache
import com.cymezo.idPhotoVerify.view.colorlist.ColorFigureListAdapter
import com.cymezo.idPhotoVerify.view.MagicIndicator.LinePagerIndicator
import com.cymezo.idPhotoVerify.view.MagicIndicator.MagicIndicator
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FigureTest : AppTest() {
    /**
     * The cast is unchecked, so this throws if the drawable is not a BitmapDrawable; alpha is
     * masked off.
     */
    private fun ImageView.pixel(x: Int, y: Int) = (drawable as BitmapDrawable).bitmap.getPixel(x, y) and 0xFFFFFF

    private fun next(activity: Activity, screen: Class<*>): Intent {
        var intent: Intent? = null
        // Reads started intents until one for the given screen appears.
        waitFor { intent = started(activity); intent?.component?.className == screen.name }
        return intent!!
    }

    /** Retakes from the preview, and closes the camera screen that opens; the first one still makes photos. */
    private fun retake(activity: Activity, camera: Class<out Activity>, first: Activity) {
        // The next menu item asks for confirmation, and ok in the latest dialog opens a new camera
        // screen.
        shadowOf(activity).clickMenuItem(R.id.next)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        val intent = next(activity, camera)
        assertNotNull(intent.getParcelableExtra("spec"))
        // That second camera is created and destroyed at once; the test goes on with the first
        // one, picking another portrait from its album.
        Robolectric.buildActivity(camera, intent).setup().destroy()
        first.findViewById<View>(R.id.album).performClick()
        answerPicture(first, portrait(60, 80))
    }

    private lateinit var camera: CameraFigureActivity

    /** Takes the figure photo, picks the red backdrop and goes on to the preview. */
    private fun figurePreview(): FigurePreviewActivity {
        // Fetches the figure specs from the server, blocking, and uses the first one.
        val spec = App.getInstance().service.figureSpecs().blockingFirst().result!![0]
        camera = launch<CameraFigureActivity>(Intent().putExtra("spec", spec))
        answerPicture(camera, portrait(60, 80))
        waitFor { camera.findViewById<View>(R.id.next).visibility == View.VISIBLE }
        val backdrops = camera.findViewById<RecyclerView>(R.id.backdrops).apply { layout(0, 0, 1000, 200) }
        // There are three backdrops, and item 2's thumbnail applies the red one straight away.
        assertEquals(3, backdrops.adapter!!.itemCount)
        backdrops.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.item1).performClick()
        assertEquals(0xFF0000, camera.findViewById<ImageView>(R.id.image).pixel(0, 0))
        camera.findViewById<View>(R.id.next).performClick()
        val preview = launch<FigurePreviewActivity>(next(camera, FigurePreviewActivity::class.java))
        // The preview receives the chosen backdrop's index as currentPosition.
        assertEquals(2, preview.intent.getIntExtra("currentPosition", 0))
        return preview
    }

    @Test
    fun figurePhotoIsComposedOnThePickedBackdropAndOrderedPrintedOrRetaken() {
        // Prices are set directly so the action text is predictable: 990 shows as ¥9.9 and 1990 as
        // ¥19.9.
        AppStore.singlePrice = 990
        AppStore.multiPrice = 1990
        val preview = figurePreview()
        val single = preview.findViewById<ImageView>(R.id.singlePreview)
        waitFor { single.drawable != null }
        assertEquals(0xFF0000 to 0x3C281E, single.pixel(0, 0) to single.pixel(30, 60))
        val paper = preview.findViewById<ImageView>(R.id.paperPreview)
        // The paper preview is 290 wide and also sits on the red backdrop.
        assertEquals(290 to 0xFF0000, paper.drawable.intrinsicWidth to paper.pixel(10, 10))

        preview.findViewById<View>(R.id.storage).performClick()
        val action = preview.findViewById<TextView>(R.id.actionText)
        assertEquals("¥9.9 支付", action.text)
        // Choosing backgrounds switches the price from the single price to the multi price.
        preview.findViewById<View>(R.id.backgrounds).performClick()
        assertEquals("¥19.9 支付", action.text)
        val images = preview.findViewById<RecyclerView>(R.id.images).apply { layout(0, 0, 1000, 400) }
        assertEquals(0xFF0000, images.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.image).pixel(0, 0))
        action.performClick()
        val pay = next(preview, PaymentActivity::class.java)
        // With every backdrop chosen, backNumber is -1.
        assertEquals(-1 to "人像一寸", pay.getIntExtra("backNumber", 0) to pay.getStringExtra("spec name"))
        // Confirming the order stores all three backdrop urls on it.
        App.getInstance().service.confirmOrder(ConfirmOrderRequest(pay.getStringExtra("serialNumber")!!, true, -1, "", false)).blockingFirst()
        assertEquals(3, server.orders.single().url.size)

        preview.findViewById<View>(R.id.printing).performClick()
        val print = next(preview, PrintingWebActivity::class.java).getStringExtra("url")!!
        // The print url carries the serial number and backNumber 0.
        assertTrue(print, print.matches(Regex("${server.base}print/page\\?serialNumber=S\\d+&backNumber=0")))
        val web = launch<PrintingWebActivity>(Intent().putExtra("url", print)).findViewById<WebView>(R.id.webView)
        assertEquals(print, shadowOf(web).lastLoadedUrl)
        retake(preview, CameraFigureActivity::class.java, camera)
        // After the retake, the first camera shows the new portrait with its corner at 0xFFFFFF.
        waitFor { camera.findViewById<ImageView>(R.id.image).pixel(0, 0) == 0xFFFFFF }

        // A backdrop row rebound while an unnamed or uncached thumbnail loads keeps its new item's.
        val backdrops = BitmapCache.backgroundResponse!!.result!!
        // Item 0 has no name and item 1 has a fresh, uncached name, both with backdrop 0's url;
        // item 2 is the red backdrop.
        val adapter = ColorFigureListAdapter(camera, mutableListOf(BackgroundResult(null, backdrops[0].url),
                BackgroundResult("late${System.nanoTime()}", backdrops[0].url), backdrops[2]), R.layout.item_color_figure)
        val row = adapter.onCreateViewHolder(FrameLayout(camera), 0)
        val thumbnail = row.itemView.findViewById<ImageView>(R.id.item1)
        adapter.onBindViewHolder(row, 2)
        // The first bind of item 2 loads the red thumbnail.
        waitFor { thumbnail.drawable != null }
        // With io work run inline, binding a late item and then item 2 again must leave item 2's
        // red thumbnail, not the late item's.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            for (late in 0..1) {
                adapter.onBindViewHolder(row, late)
                adapter.onBindViewHolder(row, 2)
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(0xFF0000, thumbnail.pixel(0, 0))
            }
        } finally {
            // Resets the handler so other tests get the normal io scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun ercunOrderShowsTheSerialNumberAndItsPhotosAndReportsALoadFailure() {
        // With this type, the storage button opens SerialNumberActivity instead of payment.
        AppStore.config.type = "ERCUN_ID_PHOTO"
        val preview = figurePreview()
        preview.findViewById<View>(R.id.storage).performClick()
        val intent = next(preview, SerialNumberActivity::class.java)
        val serial = launch<SerialNumberActivity>(intent)
        // The number view shows its label followed by S and digits.
        assertTrue(serial.findViewById<TextView>(R.id.number).text.matches(Regex("编号：S\\d+")))
        val photos = serial.findViewById<ViewGroup>(R.id.photos)
        // Waits until every photo has loaded, then expects three of them.
        waitFor { (0 until photos.childCount).all { (photos.getChildAt(it) as ImageView).drawable != null } }
        assertEquals(3, photos.childCount)
        // A serial whose only photo url the server lacks ends in the connection-failure toast.
        launch<SerialNumberActivity>(Intent().putExtra("serialNumber", FigureSerialNumberResult("S1", listOf("${server.base}files/none.png"))))
        waitFor { toast() == "服务器连接失败，请稍后重试" }
    }

    @Test
    fun weddingPhotoPreviewHasTwoTabsUnderTheIndicatorAndOrdersPrintsOrRetakes() {
        // Cleared so that the wait below sees the value the flow sets.
        AppStore.smudgeResult = 0
        val spec = App.getInstance().service.marrySpec().blockingFirst().data!!.spec!!
        val camera = launch<CameraMarryActivity>(Intent().putExtra("spec", spec))
        answerPicture(camera, portrait(60, 80))
        val preview = launch<MarryPreviewActivity>(next(camera, MarryPreviewActivity::class.java))
        val pager = preview.findViewById<ViewPager>(R.id.viewPager)
        // Both pager pages show the photo on the 0xD32F2F backdrop, each with its own size text.
        for (i in 0..1) {
            val page = (pager.adapter as FragmentPagerAdapter).getItem(i).requireView()
            assertEquals(0xD32F2F, page.findViewById<ImageView>(R.id.image).pixel(0, 0))
            assertEquals(listOf("电子照：626x413px", "冲印照：53x35mm")[i], page.findViewById<TextView>(R.id.size).text)
        }
        // The navigator's first child holds the titles, and its second is the LinePagerIndicator.
        val navigator = preview.findViewById<MagicIndicator>(R.id.magicIndicator).navigator!!
        val titles = navigator.getChildAt(0) as ViewGroup
        val line = navigator.getChildAt(1) as LinePagerIndicator
        assertEquals(listOf("电子照", "冲印照"), (0..1).map { (titles.getChildAt(it) as TextView).text })
        // The line starts centred under the first title.
        assertEquals(titles.getChildAt(0).let { (it.left + it.right) / 2f }, line.lineRect.centerX())
        // Tapping the second title moves the pager; the line follows to that title's centre, and
        // the title takes the accent colour.
        titles.getChildAt(1).performClick()
        waitFor { pager.currentItem == 1 }
        assertEquals(titles.getChildAt(1).let { (it.left + it.right) / 2f }, line.lineRect.centerX())
        assertEquals(preview.getColor(R.color.colorAccent), (titles.getChildAt(1) as TextView).currentTextColor)

        waitFor { AppStore.smudgeResult != 0 }
        preview.findViewById<View>(R.id.storage).performClick()
        val pay = next(preview, PaymentActivity::class.java)
        // A wedding order passes 2990 as SMUDGE_RESULT.
        assertEquals("结婚照" to 2990, pay.getStringExtra("spec name") to pay.getIntExtra("SMUDGE_RESULT", 0))
        App.getInstance().service.confirmOrder(ConfirmOrderRequest(pay.getStringExtra("serialNumber")!!, false, 0, "", false)).blockingFirst()
        // The confirmed wedding order is stored with spec id 9999.
        assertEquals(9999, server.orders.single().specId)
        preview.findViewById<View>(R.id.printing).performClick()
        val print = next(preview, PrintingWebActivity::class.java).getStringExtra("url")!!
        // The wedding print url adds type=marry.
        assertTrue(print, print.matches(Regex("${server.base}print/page\\?serialNumber=S\\d+&backNumber=0&type=marry")))
        retake(preview, CameraMarryActivity::class.java, camera)
        // The retaken photo leads to a new wedding preview.
        next(camera, MarryPreviewActivity::class.java)
    }
}
