/*
 * Loads the order list from the server into orders. It then tells StorageListView to redraw, and
 * to show the empty state or the network error. Deleting sends the chosen ids to the server and
 * then reloads the list.
 */
package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.Presenter

class StorageListPresenter : Presenter<StorageListView>() {
    /** The server's orders; the list is filled in place, as the adapter holds it. */
    val orders = mutableListOf<Order>()

    fun loadOrders() {
        val service = view?.baseService() ?: return
        compositeDisposable.add(service.orders()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doOnTerminate { view?.hideLoading() }
                .subscribe({
                    // The list is cleared and refilled in place, not replaced, so the reference
                    // the adapter holds stays current.
                    orders.clear()
                    orders.addAll(it.result.orEmpty())
                    view?.refresh()
                    if (orders.isEmpty()) view?.showMergeLayout() else view?.hideMergeLayout()
                }, { view?.showNetErrorLayout() }))
    }

    /** Deletes the orders on the server, then reloads the list. */
    fun deleteOrders(orderList: List<Order>) {
        val service = view?.baseService() ?: return
        // The ids are sent as one comma-joined string, e.g. "a1,b2". Only a success reloads, so a
        // failed delete leaves the list as shown.
        compositeDisposable.add(service.deleteOrders(orderList.joinToString(",") { it.orderId })
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ loadOrders() }, { view?.showError(it) }))
    }
}
