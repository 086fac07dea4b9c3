/*
 * Binds each stored Order to an item_order row and routes the row's taps to the host
 * StorageListView or to PaymentActivity. Selection lives in each order's chosen flag. Check
 * changes write to that flag, and selectedOrders and chooseAllItem read or overwrite it. Paid and
 * unpaid orders get different labels, date sources and button actions, and the listeners capture
 * the order's state when the row is bound. Deletion and extraction are handed to the view, so the
 * adapter never edits its own list.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each of these properties calls findViewById on every access, so nothing is cached per holder.
 */
private val View.drawView: ImageView get() = findViewById(R.id.drawView)
private val View.checkBox: CheckBox get() = findViewById(R.id.checkBox)
private val View.orderIdText: TextView get() = findViewById(R.id.orderIdText)
private val View.date: TextView get() = findViewById(R.id.date)
private val View.cancel: TextView get() = findViewById(R.id.cancel)
private val View.commit: TextView get() = findViewById(R.id.commit)
private val View.state: TextView get() = findViewById(R.id.state)
private val View.name: TextView get() = findViewById(R.id.name)

/**
 * onCheckListener is optional and runs after every check change the user makes, once chosen has
 * already been updated.
 */
class StorageOrderAdapter(list: MutableList<Order>, val view: StorageListView, private val onCheckListener: (() -> Unit)?) : BaseAdapter<Order>(view.context(), list) {

    override val layoutResId: Int = R.layout.item_order
    // The pattern is 24-hour and minute-precise.
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override fun bindHolder(viewHolder: BaseAdapter.Holder, position: Int) {
        val order = list[position]

        // Clearing first keeps a recycled row from showing the previous order's photo while the
        // new one loads.
        viewHolder.itemView.drawView.setImageDrawable(null)

        // The previous row's listener is removed before isChecked is set, so restoring the stored
        // state cannot fire it and flip the wrong order.
        viewHolder.itemView.checkBox.setOnCheckedChangeListener(null)
        viewHolder.itemView.checkBox.isChecked = order.chosen
        // The box's look comes from background drawables, so they must be set to match isChecked
        // on every bind.
        setCheckBox(order.chosen, viewHolder.itemView.checkBox)

        viewHolder.itemView.checkBox.setOnCheckedChangeListener(OrderCheckListener(viewHolder.itemView, this, order, position))

        // Returning true consumes the long press, so the click handler below does not also fire.
        viewHolder.itemView.orderIdText.setOnLongClickListener {
            copyOrderId(order.orderId)
            true
        }

        viewHolder.itemView.date.setOnLongClickListener {
            copyOrderId(order.orderId)
            true
        }

        viewHolder.itemView.orderIdText.setOnClickListener {
            // The position is fixed at bind time and goes to the base adapter's listener.
            listener?.invoke(position)
        }

        viewHolder.itemView.date.setOnClickListener {
            listener?.invoke(position)
        }


        // Paid orders hide the commit button and turn the cancel button into the photo-saving
        // action.
        if (order.orderState) {
            viewHolder.itemView.cancel.text = "保存电子照"
            viewHolder.itemView.commit.text = "去冲印"
            viewHolder.itemView.commit.visibility = View.GONE
            viewHolder.itemView.state.text = "已付款"
        } else {
            viewHolder.itemView.cancel.text = "取消订单"
            viewHolder.itemView.commit.text = "继续支付"
            viewHolder.itemView.commit.visibility = View.VISIBLE
            viewHolder.itemView.state.text = "待付款"
        }

        // Both listeners capture orderState now, so a change to the order only takes effect after
        // the row is rebound.
        viewHolder.itemView.cancel.setOnClickListener(CancelClickListener(order.orderState, this, order, position))

        viewHolder.itemView.commit.setOnClickListener(PayClickListener(order.orderState, this, order, position))

        viewHolder.itemView.name.text = order.showSpecName()
        viewHolder.itemView.orderIdText.text = String.format("证件照订单号：%s", order.orderId)
        // Paid rows show outTime and unpaid rows show createTime, and 0 hides the date. For
        // example, a value of 1700000000 becomes Date(1700000000000).
        val outTime = if (order.orderState) order.outTime else order.createTime
        if (outTime == 0L) {
            viewHolder.itemView.date.visibility = View.GONE
        } else {
            viewHolder.itemView.date.visibility = View.VISIBLE
            // timestamps are in seconds
            val date = dateFormat.format(Date(outTime * 1000))
            viewHolder.itemView.date.text = String.format(if (order.orderState) "有效提取时间：%s" else "订单创建时间：%s", date)
        }

        // order.url must hold at least one entry, or indexing [0] throws.
        ImageLoader(view.context()).load(order.url[0]).into(viewHolder.itemView.drawView)
    }

    // Builds a new list on every read, in adapter order, so it is a snapshot that later check
    // changes do not update.
    val selectedOrders: List<Order>
        get() = ArrayList<Order>().also {
            list.forEach { order ->
                if (order.chosen) {
                    it.add(order)
                }
            }
        }

    private fun setCheckBox(isChecked: Boolean, checkBox: CheckBox) {
        if (isChecked) {
            checkBox.setBackgroundResource(R.drawable.choiced_icon)
        } else {
            checkBox.setBackgroundResource(R.drawable.choicenormal_icon)
        }
    }

    private fun copyOrderId(orderId: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("订单号", orderId)
        // The clipboard is set and the confirmation is reported only when newPlainText returns a
        // non-null clip.
        clipData?.let { data ->
            cm.primaryClip = data
            ErrorReporter.report("订单号已复制成功")
        }
    }

    // The rebind sets isChecked while listeners are detached, so onCheckListener is not invoked
    // here.
    fun chooseAllItem(isCheck: Boolean){
        list.forEach { it.chosen = isCheck }
        notifyDataSetChanged()
    }


    private fun deleteOrder(position: Int) {
        // A single order is wrapped in a list so the view's bulk delete can be reused, and any
        // list update is left to the view.
        val selectedOrders = listOf(list[position])
        view.deleteOrder(selectedOrders)
    }

    private fun launchPaymentActivity(order: Order) {
        // These extra keys and values are what PaymentActivity receives.
        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("SMUDGE_RESULT", order.fee)
        intent.putExtra("order id", order.orderId)
        intent.putExtra("pay from", "Local")
        intent.putExtra("spec name", order.specName)
        intent.putExtra("spec id", order.specId)
        context.startActivity(intent)
    }


    private class OrderCheckListener(private val itemView: View, private val adapter: StorageOrderAdapter, private val order: Order, private val position: Int) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // The flag is written before the callback, so a callback that reads selectedOrders
            // already sees this change.
            order.chosen = isChecked
            adapter.setCheckBox(isChecked, itemView.checkBox)
            adapter.onCheckListener?.invoke()
        }

    }

    private class CancelClickListener(
            private val orderState: Boolean,
            private val adapter: StorageOrderAdapter,
            private val order: Order,
            private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Paid orders go to the view's extract flow, and unpaid orders are deleted by
            // position.
            if (orderState) {
                adapter.view.launchExtractActivity(order)
            } else {
                adapter.deleteOrder(position)
            }
        }

    }

    private class PayClickListener(
            private val orderState: Boolean,
            private val adapter: StorageOrderAdapter,
            private val order: Order,
            private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Paid orders do nothing here, and their commit button is hidden anyway.
            if (!orderState) {
                adapter.launchPaymentActivity(order)
            }
        }

    }
}
