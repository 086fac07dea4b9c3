/*
 * Shows the item and price it was started with. On each pay tap it gets WeChat pay parameters for
 * an order and sends them through PayCallbackHolder. The answer comes back through the callback
 * registered in initEvent and cleared in onDestroy, which sets the result text. Without an "order
 * id" extra, a tap first confirms an order from the serialNumber, beautify, backNumber and clothed
 * extras and keeps its id, so later taps skip confirmation.
 */
package com.cymezo.idPhotoVerify.ui.pay

import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.MoneyUtils
import io.reactivex.Observable

/**
 * Pays an order through WeChat: the "order id" it is handed, or the order it confirms for the
 * "serialNumber" (once: later taps pay that order); shows what is paid ("spec name") and its price
 * ("SMUDGE_RESULT", in fen).
 */
class PaymentActivity : BaseActivity() {
    /**
     * The view is looked up again on each use.
     */
    private val result: TextView
        get() = findViewById(R.id.result)
    private var orderId: String? = null

    override fun getViewId() = R.layout.activity_payment

    override fun initEvent() {
        setTitle(getString(R.string.payment_title))
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("spec name")
        // A missing price extra shows as 0.
        findViewById<TextView>(R.id.price).text = getString(R.string.price, MoneyUtils.formatPrice(intent.getIntExtra("SMUDGE_RESULT", 0)))
        orderId = intent.getStringExtra("order id")
        findViewById<View>(R.id.pay).setOnClickListener { pay() }
        PayCallbackHolder.register {
            result.setText(when (it) {
                PayResult.SucceededResult -> R.string.pay_succeeded
                PayResult.CancelledResult -> R.string.pay_cancelled
                PayResult.FailedResult -> R.string.pay_failed
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PayCallbackHolder.clear()
    }

    private fun pay() {
        // Nothing is requested while WeChat is not installed.
        if (!App.api.isWXAppInstalled) {
            result.setText(R.string.wechat_not_installed)
            return
        }
        // orderId is set inside the chain, only when the confirmation response arrives.
        val order = orderId?.let { Observable.just(it) } ?: baseService.confirmOrder(ConfirmOrderRequest(
                intent.getStringExtra("serialNumber")!!,
                intent.getBooleanExtra("beautify", false),
                intent.getIntExtra("backNumber", 0),
                "",
                intent.getBooleanExtra("clothed", false)))
                .map(ResponseMapper())
                .map { it.orderId!!.also { id -> orderId = id } }
        // Errors from confirmation and from payParams both end in showError, and loading shows for
        // the whole chain.
        disposables().add(order
                .flatMap { baseService.payParams(it) }
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { showLoading() }
                .doOnTerminate { hideLoading() }
                .subscribe({ PayCallbackHolder.pay(it, App.api) }, { showError(it) }))
    }
}
