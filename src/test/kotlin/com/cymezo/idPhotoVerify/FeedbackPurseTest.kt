/*
 * Covers the feedback screen, the wallet and three small widgets, using the StubServer. Feedback
 * and wallet tests start from MainActivity's buttons, fill in or tap views, and check what reached
 * the server and what the toasts and hints say; setting server.failing makes requests fail. The
 * dialogs and LoadMoreView are hosted in a bare AppCompatActivity.
 */
package com.cymezo.idPhotoVerify

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackActivity
import com.cymezo.idPhotoVerify.ui.mine.PurseActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ConfigHolder
import com.cymezo.idPhotoVerify.view.LoadMoreView
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.PromoDialog
import com.cymezo.productionDocument.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FeedbackPurseTest : AppTest() {
    /**
     * Clicks a home-screen entry, asserts that it started activity T and launches that intent.
     */
    private inline fun <reified T : Activity> fromMain(entry: Int): T {
        val main = launch<MainActivity>()
        main.findViewById<View>(entry).performClick()
        val intent = started(main)!!
        assertEquals(T::class.java.name, intent.component!!.className)
        return launch(intent)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Fills in content and contact on a freshly opened feedback screen.
     */
    private fun feedback(text: String): FeedbackActivity = fromMain<FeedbackActivity>(R.id.feedback).apply {
        findViewById<EditText>(R.id.content).setText(text)
        findViewById<EditText>(R.id.contact).setText("13800000000")
    }

    @Test
    fun feedbackWithAPictureReachesTheServer() {
        val screen = feedback("照片太暗")
        screen.findViewById<View>(R.id.picture).performClick()
        answerPicture(screen, portrait(60, 80))
        // Waits until the picked 60-wide picture is shown before sending.
        waitFor { (screen.findViewById<ImageView>(R.id.picture).drawable as? BitmapDrawable)?.bitmap?.width == 60 }
        screen.findViewById<View>(R.id.send).performClick()
        // The screen finishing itself marks a successful send.
        waitFor { screen.isFinishing }
        assertEquals("反馈已提交，谢谢", toast())
        val sent = server.feedbacks.single()
        assertEquals("照片太暗", sent["content"].asString)
        assertEquals("13800000000", sent["contact"].asString)
        // The picture travels as Base64 in the images array, and decoding it must give back the
        // 80-pixel height.
        val image = Base64.decode(sent["images"].asJsonArray.single().asString, Base64.DEFAULT)
        assertEquals(80, BitmapFactory.decodeByteArray(image, 0, image.size).height)
    }

    @Test
    fun anEmptyOrFailedFeedbackShowsWhyAndStays() {
        val screen = feedback("")
        screen.findViewById<View>(R.id.send).performClick()
        // Empty content is refused with a toast before anything is sent.
        waitFor { toast() == "请填写反馈内容" }
        server.failing = true
        screen.findViewById<EditText>(R.id.content).setText("打不开")
        screen.findViewById<View>(R.id.send).performClick()
        waitFor { toast() == "服务器连接失败，请稍后重试" }
        // After a server failure the screen stays open and the server records nothing.
        assertFalse(screen.isFinishing)
        assertTrue(server.feedbacks.isEmpty())
    }

    @Test
    fun theWalletShowsOffersAndLogAndAnOfferCreatesAnOrder() {
        // The two log entries are a spend of 500 and a top-up of 1000, in hundredths.
        server.walletLog.add(mapOf("name" to "一寸", "fee" to -500, "payment_time" to 1700000000))
        server.walletLog.add(mapOf("name" to "零钱充值", "fee" to 1000, "payment_time" to 1700000000))
        val main = launch<MainActivity>()
        main.findViewById<View>(R.id.purse).performClick()
        val opened = Robolectric.buildActivity(PurseActivity::class.java, started(main)).setup()
        val purse = opened.get()
        val offers = purse.findViewById<LinearLayout>(R.id.offers)
        val log = purse.findViewById<RecyclerView>(R.id.log)
        // Offers and log load asynchronously, so the test waits for three offers and two rows.
        waitFor { offers.childCount == 3 && log.adapter?.itemCount == 2 }
        assertEquals(listOf("充值¥10", "充值¥30", "充值¥50"), (0..2).map { (offers.getChildAt(it) as TextView).text })
        log.layout(0, 0, 1000, 1000)
        val rows = (0..1).map { log.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.money) }
        // Amounts are signed with two decimals, so -500 shows as -5.00 and 1000 as +10.00; each
        // sign gets its own text colour.
        assertEquals(listOf("-5.00", "+10.00"), rows.map { it.text })
        assertEquals(listOf(0xFF333333.toInt(), 0xFFFF6D00.toInt()), rows.map { it.currentTextColor })
        assertTrue(text(log.getChildAt(0), R.id.time).startsWith("2023年11月"))

        // The second offer, ¥30, creates an unpaid order with a fee of 3000, which is passed to
        // payment as SMUDGE_RESULT.
        offers.getChildAt(1).performClick()
        waitFor { shadowOf(purse).peekNextStartedActivity() != null }
        val order = server.orders.single()
        val pay = started(purse)!!
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        assertEquals(order.orderId, pay.getStringExtra("order id"))
        assertEquals(3000, order.fee)
        assertEquals(3000, pay.getIntExtra("SMUDGE_RESULT", 0))
        assertFalse(order.orderState)
        assertEquals("充值¥30", text(launch<PaymentActivity>(pay).window.decorView, R.id.name))
        server.markPaid(order.orderId)
        // Once the server marks the order paid, pausing and resuming the wallet reloads the log,
        // which gains a row.
        opened.pause().resume()
        waitFor { log.adapter?.itemCount == 3 }
    }

    @Test
    fun walletFailuresShowInItsHint() {
        server.failing = true
        val failed = launch<PurseActivity>()
        // A failed wallet load shows the network error in the hint.
        waitFor { text(failed.window.decorView, R.id.hint) == "网络连接失败，请检查网络" }
        server.failing = false
        val purse = launch<PurseActivity>()
        val offers = purse.findViewById<LinearLayout>(R.id.offers)
        waitFor { offers.childCount == 3 }
        server.failing = true
        offers.getChildAt(0).performClick()
        // A failed order creation shows its own hint and neither stores an order nor starts a
        // screen.
        waitFor { text(purse.window.decorView, R.id.hint) == "订单创建失败" }
        assertTrue(server.orders.isEmpty() && started(purse) == null)
    }

    /**
     * A plain activity that hosts the dialogs and views under test.
     */
    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun loginDialogsButtonsCallBackAndDismiss() {
        val calls = mutableListOf<String>()
        // A fresh dialog for each button: wechat and qq call back, close does not, and all three
        // dismiss.
        for (id in listOf(R.id.wechat, R.id.qq, R.id.close)) {
            val login = LoginDialog(host()).apply { onWechat = { calls += "wechat" }; onQq = { calls += "qq" } }
            login.show()
            login.findViewById<View>(id).performClick()
            assertFalse(login.isShowing)
        }
        assertEquals(listOf("wechat", "qq"), calls)
    }

    @Test
    fun promoDialogsCopyPutsTheCodeOnTheClipboardAndStoresTheFlag() {
        val activity = host()
        // PromoDialog.instance is shared, and its view exists only after the fragment transaction
        // runs, hence the wait.
        PromoDialog.instance.show(activity.supportFragmentManager, "promo")
        waitFor { PromoDialog.instance.view != null }
        PromoDialog.instance.requireView().findViewById<View>(R.id.codeget).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("111ERCUN", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("YES", ConfigHolder.get("promoCode"))
        // Copying also dismisses the dialog.
        waitFor { !PromoDialog.instance.isAdded }
    }

    @Test
    fun loadMoreViewsRetryCallsItsListenerOnce() {
        var calls = 0
        val more = LoadMoreView(host(), null)
        more.setRetryListener { calls++ }
        more.showRetry()
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.retry).visibility)
        // The second click doesn't reach the listener: after the first one the view shows loading,
        // and calls stays at 1.
        more.performClick()
        more.performClick()
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.loading).visibility)
        assertEquals(1, calls)
    }
}
