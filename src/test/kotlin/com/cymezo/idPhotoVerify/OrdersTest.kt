/*
 * Tests the order screens against the AppTest server: each test gets a new server user, set as
 * AppStore.config.userId, seeds orders with server.addOrder, then launches screens and works their
 * views. The helpers build the path between screens. follow checks the class of the intent a
 * screen last started, then launches that intent. rows waits for the list to hold a given count
 * and lays it out so its rows exist as children. row finds a row by order id, and touch replays a
 * gesture on the list. The tests cover paid and unpaid rows, deleting by swipe or by button,
 * failure and empty states, and saving photos.
 */
package com.cymezo.idPhotoVerify

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity
import com.cymezo.idPhotoVerify.ui.order.NewStorageListActivity
import com.cymezo.idPhotoVerify.ui.order.OrderDetailActivity
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity
import com.cymezo.idPhotoVerify.ui.order.OrderNewDetailActivity
import com.cymezo.idPhotoVerify.ui.order.StorageOrderAdapter
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.productionDocument.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class OrdersTest : AppTest() {
    /**
     * Id of this test's server user; every order is seeded under it.
     */
    private lateinit var user: String

    @Before
    fun asNewUser() {
        // Runs before each test, ahead of any launch, so the config already names this test's user
        // when a screen first reads it.
        user = server.newUser()
        AppStore.config.userId = user
    }

    /**
     * The !! calls make the test fail at once if nothing was started or the intent has no
     * component. The same intent is then launched and returned as T.
     */
    private inline fun <reified T : Activity> follow(from: Activity): T {
        val intent = started(from)!!
        assertEquals(T::class.java.name, intent.component!!.className)
        return launch(intent)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The list's rows once it holds count orders, laid out. */
    private fun rows(list: Activity, count: Int): RecyclerView = list.findViewById<RecyclerView>(R.id.recyclerView).also {
        // Waits for exactly count items, not at least count, so a stale or partly loaded list
        // doesn't pass.
        waitFor { it.adapter?.itemCount == count }
        // Without this fixed layout the list has no child views, and row finds nothing through
        // getChildAt.
        it.layout(0, 0, 1000, 3000)
    }

    /**
     * Matches by suffix because the id text may carry a label before the id. first throws if no
     * laid-out row matches.
     */
    private fun row(rows: RecyclerView, orderId: String) =
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { text(it, R.id.orderIdText).endsWith(orderId) }

    /**
     * The first x sends DOWN, the last sends UP and the rest send MOVE, 10 ms apart, all at height
     * y. With two equal xs this is a tap; with one x only DOWN is sent.
     */
    private fun touch(rows: RecyclerView, y: Float, vararg xs: Float) = xs.forEachIndexed { i, x ->
        val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
        rows.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, x, y, 0))
    }

    @Test
    fun myOrdersListPaidAndUnpaidOrdersAndOpensWhatEachOffers() {
        val paid = server.addOrder(user, "一寸", paid = true)
        val unpaid = server.addOrder(user, "二寸", paid = false)
        val main = launch<MainActivity>()
        main.findViewById<View>(R.id.orders).performClick()
        val select = follow<OrderListSelectActivity>(main)
        select.findViewById<View>(R.id.printing).performClick()
        // The printing entry is only checked for its target class, not launched.
        assertEquals(PrintingWebActivity::class.java.name, started(select)!!.component!!.className)
        select.findViewById<View>(R.id.storage).performClick()
        val list = follow<NewStorageListActivity>(select)
        val rows = rows(list, 2)
        // With two orders the empty view must be hidden.
        assertEquals(View.GONE, list.findViewById<View>(R.id.emptyView).visibility)
        val p = row(rows, paid.orderId)
        val u = row(rows, unpaid.orderId)
        // A paid row relabels its cancel button and hides commit, while an unpaid row shows both
        // buttons.
        assertEquals(listOf("一寸", "已付款", "保存电子照"), listOf(text(p, R.id.name), text(p, R.id.state), text(p, R.id.cancel)))
        assertEquals(View.GONE, p.findViewById<View>(R.id.commit).visibility)
        // Paid and unpaid rows use different date labels. Only the label and the start of the year
        // are checked, since the date itself comes from the server.
        assertTrue(text(p, R.id.date).startsWith("有效提取时间：20"))
        assertEquals(listOf("二寸", "待付款", "取消订单", "继续支付"), listOf(R.id.name, R.id.state, R.id.cancel, R.id.commit).map { text(u, it) })
        assertTrue(text(u, R.id.date).startsWith("订单创建时间：20"))

        // A long press on the order id puts exactly that id on the clipboard.
        p.findViewById<View>(R.id.orderIdText).performLongClick()
        val clipboard = list.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(paid.orderId, clipboard.primaryClip!!.getItemAt(0).text)
        u.findViewById<View>(R.id.commit).performClick()
        val pay = started(list)!!
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        assertEquals(unpaid.orderId, pay.getStringExtra("order id"))
        // The payment intent must carry this SMUDGE_RESULT value as well as the order id.
        assertEquals(990, pay.getIntExtra("SMUDGE_RESULT", 0))
        // Tapping an unpaid row's body only shows a toast; no screen is started.
        u.performClick()
        waitFor { toast() == "订单尚未完成" }
        assertNull(started(list))
        // For a paid row the relabelled cancel button opens a screen for that order; the last test
        // shows it is ExtractPicActivity.
        p.findViewById<View>(R.id.cancel).performClick()
        assertEquals(paid.orderId, started(list)!!.getStringExtra("order id"))
        p.performClick()
        val detail = follow<OrderDetailActivity>(list)
        assertEquals("订单号：${paid.orderId}", text(detail.window.decorView, R.id.number))
        // Photos load asynchronously, so the test waits until the first ImageView has a drawable.
        waitFor { (detail.findViewById<LinearLayout>(R.id.photos).getChildAt(0) as ImageView).drawable != null }

        // The paid order's row is recycled for the unpaid one: the paid order stays chosen.
        p.findViewById<View>(R.id.checkBox).performClick()
        // Calling onBindViewHolder directly rebinds the view without any scrolling. The selection
        // must follow the order, not the reused view.
        val adapter = rows.adapter as StorageOrderAdapter
        adapter.onBindViewHolder(rows.getChildViewHolder(p) as BaseAdapter.Holder, rows.getChildAdapterPosition(u))
        assertEquals(listOf(paid.orderId), adapter.selectedOrders.map { it.orderId })

        // Back does not just pop the list: it starts OrderListSelectActivity and finishes the
        // list.
        list.onBackPressed()
        assertEquals(OrderListSelectActivity::class.java.name, started(list)!!.component!!.className)
        assertTrue(list.isFinishing)
    }

    @Test
    fun swipeAndCancelEachAskBeforeDeletingOnTheServer() {
        val paid = server.addOrder(user, "一寸", paid = true)
        val unpaid = server.addOrder(user, "二寸", paid = false)
        val list = launch<NewStorageListActivity>()
        // This is a var because it is read again after a deletion shrinks the list.
        var rows = rows(list, 2)
        // Swipes the paid row from 90% to 10% of the width, then lets 100 ms pass. It then draws a
        // frame and taps 5 px inside the right edge, where the revealed delete button should lie.
        fun swipeAndTapDelete() {
            val row = row(rows, paid.orderId)
            val width = rows.width.toFloat()
            touch(rows, row.top + row.height / 2f, width * 0.9f, width * 0.6f, width * 0.3f, width * 0.1f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // runs a frame, and a click the fling may have posted
            // Robolectric draws no frames: draw one, as the screen does, which places the button.
            rows.draw(Canvas(Bitmap.createBitmap(rows.width, rows.height, Bitmap.Config.ARGB_8888)))
            touch(rows, row.top + row.height / 2f, rows.width - 5f, rows.width - 5f)
        }
        // The first round only opens a confirmation dialog. Its cancel button closes it, and
        // nothing is deleted.
        swipeAndTapDelete()
        assertNull(started(list))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        swipeAndTapDelete()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认删除订单吗？", (dialog.findViewById<TextView>(R.id.title)).text)
        // While the dialog is open, both orders are still on the server.
        assertEquals(2, server.orders.size)
        dialog.findViewById<View>(R.id.ok).performClick()
        // Pressing ok deletes on the server, and the list reloads with one row.
        rows = rows(list, 1)
        assertEquals(listOf(unpaid.orderId), server.orders.map { it.orderId })

        // The unpaid row's cancel button goes through a confirmation too. After ok, the last order
        // is gone and the empty view shows its no-orders hint.
        row(rows, unpaid.orderId).findViewById<View>(R.id.cancel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        waitFor { text(list.findViewById(R.id.emptyView), R.id.emptyhint) == "当前没有订单" }
        assertTrue(server.orders.isEmpty())
    }

    @Test
    fun aFailureShowsTheNetworkStateWhoseButtonReloadsAndTheEmptyStatesButtonLeaves() {
        // Set before launch, so the very first load fails.
        server.failing = true
        val list = launch<NewStorageListActivity>()
        val empty = list.findViewById<View>(R.id.emptyView)
        waitFor { text(empty, R.id.emptyhint) == "网络连接失败，请刷新重试" }
        assertEquals("请重试", text(empty, R.id.toMain))
        server.failing = false
        // With the server back, the button in the error state reloads instead of leaving. The view
        // then shows the no-orders hint, nothing is started, and the list is not finishing.
        empty.findViewById<View>(R.id.toMain).performClick()
        waitFor { text(empty, R.id.emptyhint) == "当前没有订单" }
        assertEquals(View.VISIBLE, empty.visibility)
        assertTrue(started(list) == null && !list.isFinishing)
        // In the empty state the same button leaves: what it does depends on which state the empty
        // view shows.
        empty.findViewById<View>(R.id.toMain).performClick()
        assertEquals(OrderListSelectActivity::class.java.name, started(list)!!.component!!.className)
        assertTrue(list.isFinishing)
    }

    @Test
    fun extractSavesThePhotosAfterThePermissionAndTheNewDetailReportsALoadFailure() {
        val order = server.addOrder(user, "一寸", paid = true)
        AppStore.config.type = "ERCUN_ID_PHOTO"
        val list = launch<NewStorageListActivity>()
        val row = row(rows(list, 1), order.orderId)
        row.findViewById<View>(R.id.cancel).performClick()
        val extract = follow<ExtractPicActivity>(list)
        // The as? cast keeps the test waiting, rather than throwing, while the first child is
        // missing or not yet an ImageView.
        waitFor { (extract.findViewById<LinearLayout>(R.id.photos).getChildAt(0) as? ImageView)?.drawable != null }
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Without the permission nothing is written: the Pictures folder stays empty.
        extract.findViewById<View>(R.id.save).performClick()
        assertEquals(0, folder.listFiles().orEmpty().size)
        // Delivers a granted result for request code 1002, the code the screen is expected to be
        // waiting on. Only then is one photo saved and its toast shown.
        extract.onRequestPermissionsResult(1002, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { toast() == "已保存1张照片到相册" }
        assertEquals(1, folder.listFiles()!!.size)

        row.performClick()
        // The row is clicked before failing is set and the detail is launched after, so only the
        // detail's own load fails.
        server.failing = true
        follow<OrderNewDetailActivity>(list)
        waitFor { toast() == "服务器连接失败，请稍后重试" }
    }
}
