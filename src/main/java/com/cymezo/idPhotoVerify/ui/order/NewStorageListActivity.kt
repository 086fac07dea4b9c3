/*
 * Shows the user's orders in a swipeable list and renders what StorageListPresenter reports
 * through the StorageListView callbacks. initEvent creates and attaches the presenter before
 * building the adapter, because the adapter shares presenter.orders as its data. onResume reloads
 * orders each time, and onDestroy detaches the view. The empty view also serves as a network-error
 * view, and the errornet flag decides whether its button retries loading or leaves for the order
 * selection screen. Tapping a finished order opens a detail screen, and the launch methods open
 * print or extraction screens for a single order.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import android.widget.ImageView
import android.widget.TextView

class NewStorageListActivity : BaseActivity(), StorageListView {
    private val toMain: TextView get() = findViewById(R.id.toMain)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val emptyView: View get() = findViewById(R.id.emptyView)
    private val emptyImage: ImageView get() = findViewById(R.id.emptyImage)
    private val emptyhint: TextView get() = findViewById(R.id.emptyhint)


    /**
     * Starts from the "scroll" extra, is set true by the toMain button, and is sent back as the
     * "scroll" extra when returning to the order selection screen.
     */
    private var needScroll: Boolean = false
    /**
     * True after showNetErrorLayout and false after showMergeLayout; the toMain click handler
     * branches on it.
     */
    private var errornet: Boolean = false
    private var adapter: StorageOrderAdapter? = null
    /**
     * Set only by the toMain button, so onBackPressed opens the order selection screen even when
     * the config type alone would not.
     */
    private var tomain: Boolean = false
    override fun initUI() {

        setTitle(getString(R.string.my_photo_electronic_photo))

    }

    override fun onBackPressed() {
        // For PRODUCTION_DOCUMENT the scroll extra is always true; otherwise it carries
        // needScroll. super.onBackPressed runs in every case, so this screen always closes.
        if (tomain|| AppStore.config.type.contains("PRODUCTION_DOCUMENT")||AppStore.config.type.contains("ERCUN_ID_PHOTO"))
        {
            Log.i("123", AppStore.orderSelectActivity.name)
            Intent(this, AppStore.orderSelectActivity).let {
                it.putExtra("scroll", if (AppStore.config.type.contains("PRODUCTION_DOCUMENT")) true else needScroll)
                it.putExtra("from orders", true)
                startActivity(it)
            }

        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first one after initEvent, so orders changed on
        // another screen show up on return.
        presenter?.loadOrders()
    }

    override fun initEvent() {
        needScroll=intent.getBooleanExtra("scroll",false)

        // Must come before initListAdapter, which dereferences presenter with !! and reads its
        // orders list.
        presenter = StorageListPresenter()
        presenter!!.attachView(this)
        initListAdapter()
        toMain.setOnClickListener {
            if (errornet) {
                presenter?.loadOrders()
            } else {
                needScroll = true
                tomain = true
                onBackPressed()

            }

        }

    }

    override fun refresh() {
        adapter?.notifyDataSetChanged()
    }

    override fun getViewId() = R.layout.activity_storage_list_new

    private fun deleteSelected() {
        // When nothing is checked it reports an error and stops; otherwise deleteOrder asks for
        // confirmation before anything is deleted.
        val orderList = adapter!!.selectedOrders
        if (orderList.isEmpty()) {
            ErrorReporter.report("未选择有效内容")
            return
        }
        deleteOrder(orderList)

    }
    private var presenter: StorageListPresenter? = null

    private fun initListAdapter() {

        // Called whenever the checked orders change: syncs the select-all box and the empty view
        adapter = StorageOrderAdapter(presenter!!.orders, this) {
            // With 3 orders, checking all 3 makes the sizes equal and passes true, while checking
            // 2 passes false.
            val checkedOrders = adapter!!.selectedOrders
            selectCheckbox(checkedOrders.size == presenter!!.orders.size)
            if (checkedOrders.isEmpty()) {
                showMergeLayout()
            } else {
                hideMergeLayout()
            }
        }
        adapter!!.setOnItemClickListener {
            onItemClick(it)
        }
        recyclerView.adapter = adapter

        recyclerView.layoutManager=LinearLayoutManager(this)
        object :SwipeHelper(this,recyclerView){
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, buttons: MutableList<SwipeHelper.UnderlayButton>) {
                // Each swiped row gets one delete button. The position is checked against the
                // current list only after the user confirms, so a position past the end is ignored
                // instead of throwing.
                buttons.add(SwipeHelper.UnderlayButton("删除", 0x80000000.toInt(), this@NewStorageListActivity) { pos ->
                    TwoButtonAlertDialog.Builder(this@NewStorageListActivity)
                            .title("确认删除订单吗？")
                            .message("删除订单后，订单将不在列表中展示，确定从服务器删除吗？")
                            .ok("确定") {
                                checkIndex(pos){
                                    deleteOrdernodialog(mutableListOf(presenter!!.orders[it]))
                                }
                            }
                            .build().show()
                })
            }

            override fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean {
                return true
            }
        }

    }

    private fun checkIndex(index: Int,action:(Int)->Unit) {
        // Runs the action only when the index is below the current order count.
        if(index<presenter!!.orders.size)
        action(index)
    }

    /**
     * Deletes without asking, so callers that want a confirmation must show it first, as the swipe
     * button does.
     */
    fun deleteOrdernodialog(orderList: List<Order>)
    {

        presenter?.deleteOrders(orderList)
    }
    private fun onItemClick(position: Int) {
        presenter?.orders?.let { orderList ->
            if (position < orderList.size) {
                val order = orderList[position]
                // Only orders with orderState true open. The ERCUN_ID_PHOTO config picks
                // OrderNewDetailActivity and every other config picks OrderDetailActivity.
                if (order.orderState) {
                    if(AppStore.config.type.contains("ERCUN_ID_PHOTO")){
                        Intent(this, OrderNewDetailActivity::class.java).let {
                            it.putExtra("order", order)
                            startActivity(it)
                        }
                    }else{
                        Intent(this, OrderDetailActivity::class.java).let {
                            it.putExtra("order", order)
                            startActivity(it)
                        }
                    }

                } else {
                    ErrorReporter.report("订单尚未完成")
                }

            }

        }

    }
    override fun showNetErrorLayout() {
        // The button text changes to a retry label, and the flag makes its click reload orders
        // instead of navigating away.
        errornet = true
        emptyView.visibility = View.VISIBLE
        emptyImage.setImageResource(R.drawable.no_net)
        emptyhint.text = "网络连接失败，请刷新重试"
        toMain.text = "请重试"
        toMain.setBackgroundResource(R.drawable.accent_button_selector)
    }

    override fun showMergeLayout() {
        errornet = false
        emptyView.visibility = View.VISIBLE
        emptyhint.text = "当前没有订单"
        emptyImage.setImageResource(R.drawable.no_order_image)
        toMain.text = "立即拍摄"
        toMain.setBackgroundResource(R.drawable.accent_button_selector)
    }

    override fun hideMergeLayout() {
        emptyView.visibility = View.GONE


    }

    override fun selectCheckbox(flag: Boolean) {

    }


    override fun deleteOrder(orderList: List<Order>) {
        // The presenter deletes only after the user presses the confirm button.
        TwoButtonAlertDialog.Builder(this)
                .title("确认取消订单吗")
                .message("取消订单后，此订单将无法继续支付且不在此列表展示，确定取消吗？")
                .ok(null) { presenter?.deleteOrders(orderList) }
                .build().show()
    }

    override fun launchPrintActivity(order: Order) {

        // Holds the single print response that is handed to PrintingWebActivity. The back number
        // is clamped, so -1 sends 0 and 2 sends 2. The loading indicator shows on subscribe and
        // hides on termination, and any error goes to ErrorReporter.
        val printReList = mutableListOf<PrintResponse>()
        disposables().add(
                baseService.getPrintInfo(order.serialNumber, 1, if (order.backNumber > 0) order.backNumber else 0)
                        .map(ResponseMapper())
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe { showLoading("加载中") }
                        .doOnTerminate { hideLoading() }
                        .subscribe({
                            printReList.add(it)
                            val list = arrayListOf(PrintRequest(order.serialNumber, if (order.backNumber > 0) order.backNumber else 0, true))
                            PrintingWebActivity.start(this@NewStorageListActivity,
                                    printReList, list)

                        }, { e -> ErrorReporter.report(e) }, { })
        )

    }
    override fun launchExtractActivity(order: Order)
    {
        Intent(this, ExtractPicActivity::class.java).let {
            // These extra keys contain spaces, and ExtractPicActivity must read exactly the same
            // strings.
            it.putExtra("order id", order.orderId)
            it.putExtra("spec name", order.specName)
            it.putExtra("spec id", order.specId)
            startActivity(it)
        }
    }
}
