package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface StorageListView : MvpView {
    /** The orders changed. */
    fun refresh()

    /** Loading failed: the network state with its retry. */
    fun showNetErrorLayout()

    /** There are no orders. */
    fun showMergeLayout()

    /**
     * Called after each successful load that finds at least one order.
     */
    fun hideMergeLayout()

    fun selectCheckbox(flag: Boolean)

    /** Asks before the orders are cancelled. */
    fun deleteOrder(orderList: List<Order>)

    fun launchPrintActivity(order: Order)

    fun launchExtractActivity(order: Order)
}
