/*
 * Shows a preview of a wedding photo size in a two-tab pager and turns the current photo into a
 * server serial number before leaving the screen. init reads spec, imageKey and taskid from the
 * intent; the fragments, the size labels and the request body all depend on these values. The save
 * and print buttons both go through make, which posts imageKey and taskid and hands the response
 * to a callback. Saving then opens the serial number screen or the payment screen, depending on
 * the AppStore config type. Printing fetches print info and opens the printing web screen.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.ColorResolver
import com.cymezo.idPhotoVerify.util.EventLogger
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.MarryHighPhotoResult
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResult
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.view.MagicIndicator.ColorFlipPagerTitleView
import com.cymezo.idPhotoVerify.view.MagicIndicator.CommonNavigator
import com.cymezo.idPhotoVerify.view.MagicIndicator.CommonNavigatorAdapter
import com.cymezo.idPhotoVerify.view.MagicIndicator.IPagerIndicator
import com.cymezo.idPhotoVerify.view.MagicIndicator.IPagerTitleView
import com.cymezo.idPhotoVerify.view.MagicIndicator.LinePagerIndicator
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.cymezo.idPhotoVerify.view.maskedit.dp2px
import io.reactivex.Observable
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.view.MagicIndicator.MagicIndicator

class MarryPreviewActivity : BaseActivity() {
    /**
     * Each getter calls findViewById again on every read, so these return the views only after a
     * content view containing these ids has been set.
     */
    private val storage: View get() = findViewById(R.id.storage)
    private val printing: View get() = findViewById(R.id.printing)
    private val custom_size: TextView get() = findViewById(R.id.custom_size)
    private val mm_size: TextView get() = findViewById(R.id.mm_size)
    private val viewPager: ViewPager get() = findViewById(R.id.viewPager)
    private val magicIndicator: MagicIndicator get() = findViewById(R.id.magicIndicator)

    /**
     * Read from the "currentPosition" extra, defaulting to 0. It is sent as backNumber and as the
     * position for print info and print requests.
     */
    private var position: Int = 0
    private lateinit var imageKey: String
    private lateinit var taskid: String
    private lateinit var spec: MarrySpec
    /**
     * bodyFragments and titles are filled together in initFragment, and the adapters read both by
     * the same index, so both lists must keep the same length and order.
     */
    private val   bodyFragments = ArrayList<BaseFragment>()
    private val titles = mutableListOf<String>()


    /**
     * Created with the activity, but it has no pages until initFragment fills the lists, which
     * happens before setAdapter is called.
     */
    internal var mAdapter: FragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {

        override fun getCount(): Int {
            return bodyFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return bodyFragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

    }



    override fun getViewId(): Int {
        return R.layout.activity_new_preview_marry
    }

    /** 初始化页面 */
    override fun onCreate(savedInstanceState: Bundle?) {
        // init must run before initFragment because the fragments are built from spec. The price
        // request starts early so it can finish before the user taps save.
        super.onCreate(savedInstanceState)
        setTitle("预览照")
        init()
        defaultPrice()
        storage.setOnClickListener {
            EventLogger.onEvent("13")
            onPostOrder(false, false)
        }

        printing.setOnClickListener { onPrinting() }

        initFragment()
    }

    private fun init() {
        // The !! operators throw if the "spec", "image key" or "taskid" extra is missing, so
        // callers must supply all three.
        spec = intent.getParcelableExtra<MarrySpec>("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        taskid = intent.getStringExtra("taskid")!!
        position = intent.getIntExtra("currentPosition", 0)
        custom_size.text = spec.pxString
        mm_size.text = spec.mmString
    }

    private fun initFragment() {
        // Indexes 0 and 1 line up with the two titles added below, in the same order.
        bodyFragments.add(PreviewFragmentFactory.newInstance(0, spec))
        bodyFragments.add(PreviewFragmentFactory.newInstance(1, spec))

        titles.add("电子照")
        titles.add("冲印照")

        viewPager.setAdapter(mAdapter)

        // With only two pages, a limit of 2 keeps both fragments attached while the user swipes.
        viewPager.offscreenPageLimit = 2
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)

        commonNavigator.adjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorFlipPagerTitleView(context)

                titleView.typeface = Typeface.DEFAULT_BOLD

                titleView.setText(titles[index])
                titleView.setNormalColor(Color.parseColor("#9D9797"))
                titleView.setSelectedColor(ColorResolver.getColor(context, R.color.colorAccent))
                // Tapping a title only moves the pager; the indicator then follows through the
                // page change listener added below.
                titleView.setOnClickListener {
                    viewPager.setCurrentItem(index)
                }
                return titleView

            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = 2
                    lineHeight = dp2px(this@MarryPreviewActivity, 3f)

                    lineWidth = dp2px(this@MarryPreviewActivity, 60f)

                    roundRadius = dp2px(this@MarryPreviewActivity,3f)
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    setColors(ColorResolver.getColor(context, R.color.colorAccent))

                }

            }
        }

        magicIndicator.navigator = commonNavigator

        // Each pager event is forwarded to the indicator, so its line and title colors track
        // swipes as well as taps. Without this listener the indicator would not move when the user
        // swipes.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)

            }

        })

    }

    private fun onPrinting() {
        // Requests a serial number first; the print info call starts only once that response
        // arrives.
        make(true, false) { response ->
            val printApis = mutableListOf<Any>()
            disposables().add(
                Observable.fromCallable { }
                    .concatMap {
                        // If result is null, the !! throws inside concatMap; the stream then ends
                        // with an error and reaches showError instead of opening the print screen.
                        baseService.getPrintInfo(response.result!!.serialNumber, 0, position)
                            .map(ResponseMapper())
                            .compose(RxSchedulers.applySchedulers())
                    }
                    .compose(RxSchedulers.applySchedulers())
                    .doOnSubscribe { showLoading("加载中") }
                    .doOnTerminate { hideLoading() }
                    .subscribe({ printApis.add(it) },
                        { showError(it) },
                        {
                            // The print screen opens only on completion, with one PrintRequest for
                            // the same serial number and position plus every print info item
                            // collected above.
                            val printRequests = listOf(PrintRequest(
                                response.result!!.serialNumber,
                                position,
                                true
                            ))
                            PrintingWebActivity.start(
                                this@MarryPreviewActivity, printApis, ArrayList(printRequests), true)
                        })
            )
        }


    }

    private fun onPostOrder(clothed: Boolean, multiBackdrops: Boolean) {


        // The save button passes false for both flags, so this path uses position as the
        // backNumber.
        make(false, clothed) { response ->
            Logger.log(response.toString())


            // The same config check is used in make to decide whether to attach a
            // MarryHighPhotoResult.
            if (AppStore.config.type.contains("ERCUN_ID_PHOTO")) {
                val intent = Intent(this, SerialNumberActivity::class.java)
                intent.putExtra("backNumber", position)
                intent.putExtra("beautify", true)
                intent.putExtra("clothed", clothed)
                // This branch passes the whole result object with beautify set to true, while
                // toPay passes only the serialNumber string with beautify set to false.
                intent.putExtra("serialNumber", response.result!!)
                intent.putExtra("spec", spec)
                intent.putExtra("type", "marray")
                startActivity(intent)
            }else{
                toPay(clothed, multiBackdrops, response.result!!)
            }

        }
    }

    private fun toPay(clothed: Boolean, multiBackdrops: Boolean, result: MarrySerialNumberResult) {
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("pay from", "Preview")
        // When multiBackdrops is true, -1 replaces the current position.
        intent.putExtra("backNumber", if (multiBackdrops) -1 else position)
        intent.putExtra("beautify", false)
        intent.putExtra("clothed", clothed)
        // This is whatever defaultPrice stored. If that request has not finished, or has failed,
        // the value already held in AppStore is sent.
        intent.putExtra("SMUDGE_RESULT", AppStore.smudgeResult)
        intent.putExtra("serialNumber", result.serialNumber)
        intent.putExtra("spec id", -1) //-1代表是结婚照
        intent.putExtra("spec name", "结婚照")
        startActivity(intent)
    }

    private fun defaultPrice() {
        // The default price is fetched unless AppStore reports it as loaded. The wedding price
        // is kept for the payment screen, and a failure is only printed.
        if(AppStore.priceLoaded) return

        disposables().add(
            baseService.getDefaultPrice()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(
                    { AppStore.smudgeResult = it.marry },
                    { it.printStackTrace() }
                )
        )
    }

    // isPrinting and suited are accepted but not used by the request itself
    private fun make(isPrinting: Boolean, suited: Boolean = false, action: (MarrySerialNumberResponse) -> Unit) {
        // The third field is a one-item list wrapping imageKey when the config type contains
        // "ERCUN_ID_PHOTO", and null otherwise. On error only showError runs, so the callback is
        // never called.
        disposables().add(
            baseService.marrySerialNumber(
                MarrySerialNumberRequest(
                    imageKey,
                    taskid,
                    if(AppStore.config.type.contains("ERCUN_ID_PHOTO")) listOf(MarryHighPhotoResult(imageKey)) else null
                )
            )
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { showLoading("加载中") }
                .doOnTerminate { hideLoading() }
                .subscribe(
                    { action(it) },
                    { showError(it) },
                    { }
                )
        )
    }

    override fun setNextAction() {
        // Replaces the toolbar's next action with the replay label, which onNextPressed handles.
        setNext(getString(R.string.replay))
    }

    override fun onNextPressed() {
        // Asks for confirmation before retaking, because the current wedding photo has not been
        // saved.
        TwoButtonAlertDialog.Builder(context()).title("确定重新拍摄吗？")
            .message("当前制作的结婚照尚未保存。")
            .ok(getString(R.string.replay)) {
                // Only the ok button starts the camera with the same spec. This activity does not
                // call finish, so it stays on the back stack.
                startActivity(Intent(this, CameraMarryActivity::class.java).putExtra("spec", spec))
            }
            .build()
            .show()
    }

    override fun onBackPressed() {
        // Only calls the parent behaviour; nothing is cleaned up here.
        super.onBackPressed()

    }
}
