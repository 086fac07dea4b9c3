/*
 * Shows the customer-service screen: onActivityCreated loads both contact numbers from
 * ConfigHolder, fills one of two contact layouts picked by the configured display mode, starts an
 * FAQ request and wires the shipping link. Both layout builders read the lateinit number fields,
 * so those must be assigned first. The FAQ list comes from the service when it returns entries and
 * otherwise from three built-in questions. Taps dial a number, open a URL or start an in-app chat,
 * and each also reports the click to SensorsData.
 */
package com.cymezo.productionDocument

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.model.http.Faq
import com.cymezo.idPhotoVerify.model.http.FaqResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.ui.service.FaqAdapter
import com.cymezo.idPhotoVerify.util.ConfigHolder
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class ServiceFragment : BaseFragment() {

    override fun layoutId() = R.layout.activity_recontact

    /**
     * Both numbers are assigned only in onActivityCreated; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumberString: String
    private lateinit var printingPhoneNumberString: String
    private val disposables = CompositeDisposable()

    /**
     * Evaluated on every access: requireActivity throws IllegalStateException while the fragment
     * is detached, and the cast fails if the host is not a BaseActivity.
     */
    private val hostActivity: BaseActivity
        get() = requireActivity() as BaseActivity

    /**
     * Layout for display mode 1, with numbers formatted for the CN region; the storage row and the
     * copy icon open chat rather than dialling, while the printing row dials.
     */
    private fun showGroup2() {
        val defaultCountry = Locale.CHINA.country
        requireView().findViewById<TextView>(R.id.storageNumber).text = String.format("电话：%s", PhoneNumberUtils.formatNumber(phoneNumberString, defaultCountry))
        requireView().findViewById<TextView>(R.id.printingNumber).text = String.format("电话：%s", PhoneNumberUtils.formatNumber(printingPhoneNumberString, defaultCountry))

        requireView().findViewById<LinearLayout>(R.id.storage).setOnClickListener { view ->
            openServiceChat()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        requireView().findViewById<LinearLayout>(R.id.printing).setOnClickListener { view ->
            hostActivity.dial(printingPhoneNumberString)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        requireView().findViewById<ImageView>(R.id.copyWechat1).setOnClickListener { view ->
            openServiceChat()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    /**
     * Fallback when the service yields nothing usable: all three questions share the same
     * configured answer text.
     */
    private fun createDefaultList() {
        val faqs = listOf(
                Faq("在哪里保存照片？", AppStore.config.faqAnswer()),
                Faq("照片为什么这么模糊？", AppStore.config.faqAnswer()),
                Faq("冲印照片什么时候发货？", AppStore.config.faqAnswer())
        )
        initFaqList(faqs)
    }

    private fun initFaqList(faqs: List<Faq>) {
        val linearLayoutManager = LinearLayoutManager(hostActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.faqs).layoutManager = linearLayoutManager

        // The adapter gets a mutable copy, but clicks index the original list; both hold the same
        // entries in the same order, so a position maps to the same Faq.
        val adapter: BaseAdapter<Faq> = FaqAdapter(hostActivity, faqs.toMutableList())
        adapter.setOnItemClickListener { position ->
            hostActivity.showUrl(faqs[position].jumpUrl)
        }

        requireView().findViewById<RecyclerView>(R.id.faqs).adapter = adapter
    }


    /**
     * Layout for display mode 0, showing the unformatted numbers next to the app version; each row
     * dials its own number.
     */
    private fun showGroup1(){
        requireView().findViewById<LinearLayout>(R.id.group1).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.versionView).text = hostActivity.getString(R.string.version_text, AppStore.config.versionName())
        requireView().findViewById<TextView>(R.id.phoneNumber).text = String.format("电子照问题联系：%s", phoneNumberString)
        requireView().findViewById<TextView>(R.id.printPhoneNumber).text = String.format("冲印/快递问题联系：%s", printingPhoneNumberString)

        requireView().findViewById<ConstraintLayout>(R.id.callPhone).setOnClickListener { view ->
            hostActivity.dial(phoneNumberString)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        requireView().findViewById<ConstraintLayout>(R.id.callPrintPhone).setOnClickListener { view ->
            hostActivity.dial(printingPhoneNumberString)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    private fun fetchFaqs() {
        // Tied to the fragment's view, which the result fills; onDestroyView cancels it.
        disposables.add(
                hostActivity.baseService()
                        .faqs()
                        .map(ResponseMapper())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(
                                { result: FaqResult ->
                                    val faqs = result.result!!
                                    // An empty list falls back to the defaults, as does any
                                    // request error. If result is null, the !! throws inside
                                    // onNext, and RxJava 2's lambda observer passes that to the
                                    // error handler, which again shows the defaults.
                                    if (faqs.isEmpty()) createDefaultList() else initFaqList(faqs)
                                },
                                { createDefaultList() }
                        )
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        phoneNumberString = ConfigHolder.phoneNumber()
        printingPhoneNumberString = ConfigHolder.printingPhoneNumber()

        requireView().findViewById<ImageView>(R.id.back).visibility = View.GONE

        // Values other than 0 or 1 fill neither layout; the FAQ list and the shipping link are
        // still set up.
        when(AppStore.config.displayMode()) {
            0 -> showGroup1()
            1 -> showGroup2()
        }

        fetchFaqs()

        requireView().findViewById<TextView>(R.id.shipping).setOnClickListener { view ->
            hostActivity.showUrl(AppStore.config.serviceUrl())
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, cancels the pending request but leaves the container reusable, so
        // a recreated view can add a new fetch.
        disposables.clear()
    }

    protected fun openServiceChat() {
        // The chat title and FAQ group come from the app config, and the screen opens under the
        // title 客服 (customer service).
        val source = ConsultSource("", "", "")
        source.title = AppStore.config.title()
        source.faqGroupId = AppStore.config.faqGroupId() // 对应常见问题组
        Unicorn.openServiceActivity(hostActivity, "客服", source)
    }
}
