/*
 * Drives the background-change flow against the StubServer: picking a portrait, switching the
 * backdrop colour, cropping, creating an order and opening payment. It also checks
 * CropPreviewActivity when it picks its own photo. It checks PaymentActivity without WeChat, and
 * with WeChat simulated by swapping App.api for a proxy that records each pay request.
 */
package com.cymezo.idPhotoVerify

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.ui.changebackground.ChangeBackgroundActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder
import com.cymezo.idPhotoVerify.ui.pay.PayResult
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy

class ChangeBackgroundTest : AppTest() {
    /**
     * Returns null unless the view holds a BitmapDrawable.
     */
    private fun ImageView.bitmap(): Bitmap? = (drawable as? BitmapDrawable)?.bitmap

    /**
     * Masks off alpha so pixels compare as 0xRRGGBB.
     */
    private fun pixel(view: ImageView, x: Int, y: Int) = view.bitmap()!!.getPixel(x, y) and 0xFFFFFF

    /**
     * Opens the screen, picks a 60x80 portrait and waits until the processed image is visible.
     */
    private fun recoloured() = launch<ChangeBackgroundActivity>().also {
        it.findViewById<View>(R.id.choose).performClick()
        answerPicture(it, portrait(60, 80))
        waitFor { it.findViewById<View>(R.id.image).visibility == View.VISIBLE }
    }

    private fun paymentOf(screen: ChangeBackgroundActivity): Intent {
        var intent: Intent? = null
        // Reads started intents until PaymentActivity appears; any earlier ones are used up on the
        // way.
        waitFor { intent = started(screen); intent?.component?.className == PaymentActivity::class.java.name }
        return intent!!
    }

    @Test
    fun pickedPhotoIsRecolouredSwitchedCroppedAndOrdered() {
        val screen = recoloured()
        val image = screen.findViewById<ImageView>(R.id.image)
        // (0, 0) is backdrop, while (30, 60) lies inside the figure, whose colour must survive
        // every recolouring.
        assertEquals(4427483, pixel(image, 0, 0))
        assertEquals(0x3C281E, pixel(image, 30, 60))
        // Laying the list out gives it a size, so a view holder for position 2 exists to click.
        val colours = screen.findViewById<RecyclerView>(R.id.backdrops).apply { layout(0, 0, 2000, 200) }
        colours.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.item).performClick()
        // Item 2 turns the backdrop red asynchronously, hence the wait.
        waitFor { pixel(image, 0, 0) == 0xFF0000 }
        assertEquals(0x3C281E, pixel(image, 30, 60))

        screen.findViewById<View>(R.id.crop).performClick()
        val crop = started(screen)!!
        // The image handed to the crop screen ends in _2, like the chosen item 2, and the order
        // below stores the same file.
        assertTrue(crop.getStringExtra("image url")!!.endsWith("_2.png"))
        val cropper = launch<CropPreviewActivity>(crop)
        val cropped = cropper.findViewById<ImageView>(R.id.image)
        waitFor { cropped.bitmap() != null }
        cropper.findViewById<View>(R.id.crop).performClick()
        // The crop button produces a 295x413 bitmap that keeps the red backdrop.
        assertEquals(295 to 413, cropped.bitmap()!!.let { it.width to it.height })
        assertEquals(0xFF0000, pixel(cropped, 0, 0))

        screen.findViewById<View>(R.id.storage).performClick()
        val pay = paymentOf(screen)
        assertEquals(server.orders[0].orderId, pay.getStringExtra("order id"))
        // A fee of 990 is shown as ¥9.9, that is, divided by 100.
        assertEquals(990 to "¥9.9", server.orders[0].fee to launch<PaymentActivity>(pay).findViewById<TextView>(R.id.price).text)
        assertEquals("红色背景", pay.getStringExtra("spec name"))
        // backNumber 2 is the index of the chosen backdrop.
        assertEquals(2, server.orders[0].backNumber)
        assertTrue(server.orders[0].url.single().endsWith("_2.png"))

        // Choosing again replaces the photo, and the 40-pixel-wide bitmap must show up.
        screen.findViewById<View>(R.id.choose).performClick()
        answerPicture(screen, portrait(40, 60))
        waitFor { image.bitmap()?.width == 40 }
    }

    @Test
    fun cropPicksAPhotoWhenHandedNoneAndCropsItsMiddle() {
        // Launched without an image, the crop screen asks for a picture itself.
        val cropper = launch<CropPreviewActivity>()
        answerPicture(cropper, portrait(600, 600))
        val image = cropper.findViewById<ImageView>(R.id.image)
        cropper.findViewById<View>(R.id.cropTwoInch).performClick()
        // From the 600x600 portrait, the two-inch crop is 413x579; x 40 must land in the
        // background and x 206 in the figure, which sits in the middle third.
        assertEquals(413 to 579, image.bitmap()!!.let { it.width to it.height })
        assertEquals(0xE6E6E6, pixel(image, 40, 300))
        assertEquals(0x3C281E, pixel(image, 206, 300))
        // Reset brings back the uncropped 600-wide bitmap.
        cropper.findViewById<View>(R.id.reset).performClick()
        assertEquals(600, image.bitmap()!!.width)
    }

    @Test
    fun paymentWithoutWeChatSaysSoAndShowsEachDeliveredResult() {
        val order = server.addOrder(AppStore.config.userId, "换背景证件照", false)
        val intent = Intent().putExtra("spec name", "蓝色背景").putExtra("SMUDGE_RESULT", 990).putExtra("order id", order.orderId)
        val payment = launch<PaymentActivity>(intent)
        val result = payment.findViewById<TextView>(R.id.result)
        assertEquals("蓝色背景", payment.findViewById<TextView>(R.id.name).text)
        assertEquals("¥9.9", payment.findViewById<TextView>(R.id.price).text)
        val before = server.requestCount
        payment.findViewById<View>(R.id.pay).performClick()
        assertEquals(payment.getString(R.string.wechat_not_installed), result.text)
        // Without WeChat, pay only shows a message and sends no request to the server.
        assertEquals(before, server.requestCount)
        for ((delivered, text) in listOf(PayResult.SucceededResult to R.string.pay_succeeded,
                PayResult.CancelledResult to R.string.pay_cancelled, PayResult.FailedResult to R.string.pay_failed)) {
            // Each result goes through the callback held in PayCallbackHolder, and each replaces
            // the result text.
            PayCallbackHolder.callback!!(delivered)
            assertEquals(payment.getString(text), result.text)
        }
        // Delivered results change only the text; the order on the server stays unpaid.
        assertEquals(false, server.orders.single().orderState)
    }

    @Test
    fun paymentAsksTheServerForTheOrdersPayParamsAndSendsThemToWeChat() {
        val sent = mutableListOf<PayReq>()
        val real = App.api
        // The proxy reports WeChat as installed and records each PayReq. sendReq returns false
        // because add returns true, and every other call goes to the real API.
        App.api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            when (method.name) {
                "isWXAppInstalled" -> true
                "sendReq" -> !sent.add(args[0] as PayReq)
                else -> method.invoke(real, *(args ?: arrayOf()))
            }
        } as IWXAPI
        try {
            val screen = recoloured()
            screen.findViewById<View>(R.id.storage).performClick()
            val intent = paymentOf(screen)
            var payment: PaymentActivity? = null
            // Round 0 pays the existing order. Round 1, with the order id removed and backNumber
            // set to 3, makes the screen create a second order.
            for (i in 0..1) {
                payment = launch<PaymentActivity>(intent)
                payment.findViewById<View>(R.id.pay).performClick()
                waitFor { sent.size == i + 1 }
                // The StubServer's prepay id is wx plus the order id.
                assertEquals("wx" + server.orders[i].orderId, sent[i].prepayId)
                assertEquals("wx0a1b2c3d4e5f6a7b" to "Sign=WXPay", sent[i].appId to sent[i].packageValue)
                assertEquals(payment.getString(R.string.pay_failed), payment.findViewById<TextView>(R.id.result).text)
                intent.removeExtra("order id")
                intent.putExtra("backNumber", 3)
            }
            // The new order shares the first one's serial number and keeps backNumber 3.
            assertEquals(server.orders[0].serialNumber to 3, server.orders[1].serialNumber to server.orders[1].backNumber)
            // Paying again on the second screen reuses its order: no third order appears, and the
            // same prepay id is sent.
            payment!!.findViewById<View>(R.id.pay).performClick()
            waitFor { sent.size == 3 }
            assertEquals(2 to sent[1].prepayId, server.orders.size to sent[2].prepayId)
        } finally {
            // Restores the real API so later tests don't see the proxy.
            App.api = real
        }
    }
}
