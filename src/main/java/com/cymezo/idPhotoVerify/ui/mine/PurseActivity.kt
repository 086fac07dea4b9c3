/*
 * Lists the wallet's recharge offers as buttons and its log in a RecyclerView. A tap on an offer
 * asks PursePresenter for an order for that fee. Once the order is made, onPayOffLoaded opens
 * PaymentActivity with the order, its label, its fee and the "purse" origin. The offers load once,
 * in initEvent, while the log is fetched straight from baseService on every onResume.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.MoneyUtils

/** The wallet: its recharge offers and its log; an offer is paid as any order is. */
class PurseActivity : BaseActivity(), PurseView {
    private val presenter = PursePresenter()

    override fun getViewId() = R.layout.activity_purse

    override fun initEvent() {
        setTitle(getString(R.string.purse_title))
        presenter.attachView(this)
        presenter.getPaidOffer()
        // The log's layout manager is set once here; onResume only swaps in new adapters.
        findViewById<RecyclerView>(R.id.log).layoutManager = LinearLayoutManager(this)
    }

    /** The log is loaded each time the screen comes to the front, so a recharge just paid shows. */
    override fun onResume() {
        super.onResume()
        val log = findViewById<RecyclerView>(R.id.log)
        // Each resume sends a new request and sets a new adapter. A failure is reported and leaves
        // the previous list on screen.
        disposables().add(baseService.purseLog()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ log.adapter = PurseLogAdapter(this, it.result.orEmpty()) }, { ErrorReporter.report(it) }))
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onPaidOfferLoaded(request: PaidOfferRequest) {
        val offers = findViewById<LinearLayout>(R.id.offers)
        // Old buttons are removed first so that a reload does not double them.
        offers.removeAllViews()
        request.result.orEmpty().forEach { fee ->
            offers.addView(Button(this).apply {
                text = getString(R.string.recharge, MoneyUtils.formatPrice(fee))
                // The fee is sent to the presenter as its text form.
                setOnClickListener { presenter.paid_offerOrder(fee.toString()) }
            })
        }
    }

    override fun onPayOffLoaded(request: PayOffRequest) {
        // The fee goes in as SMUDGE_RESULT, which PaymentActivity shows as the price. Because an
        // order id is given, PaymentActivity pays that order and confirms none.
        startActivity(Intent(this, PaymentActivity::class.java)
                .putExtra("order id", request.orderId)
                .putExtra("spec name", getString(R.string.recharge, MoneyUtils.formatPrice(request.fee)))
                .putExtra("SMUDGE_RESULT", request.fee)
                .putExtra("pay from", "purse"))
    }

    override fun onPaidOfferFailed(e: Throwable) {
        // A failure only changes the hint text.
        findViewById<TextView>(R.id.hint).setText(R.string.no_internet)
    }

    override fun onPayOffFailed(e: Throwable) {
        findViewById<TextView>(R.id.hint).setText(R.string.order_failed)
    }
}
