/*
 * Reuses OrderDetailActivity's layout and photo loading, but fetches the order from the server by
 * its "order id". It then offers a save button that writes every loaded photo as a JPEG under the
 * public pictures folder. Saving runs only once the storage permission is granted; a refusal sends
 * the user to the system settings.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.Manifest
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.util.AppSettings
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageProcessor
import com.cymezo.idPhotoVerify.util.PermissionHelper
import java.io.File

/** Loads a paid order's photos ("order id") and saves them to the pictures folder. */
class ExtractPicActivity : OrderDetailActivity() {
    override fun initEvent() {
        setTitle(intent.getStringExtra("spec name"))
        // The id extra is required; without it this line throws.
        val orderId = intent.getStringExtra("order id")!!
        disposables().add(baseService.order(orderId)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ response ->
                    val order = response.result!!
                    show(order.showSpecName(), getString(R.string.order_number, order.orderId), order.url)
                }, { ErrorReporter.report(it) }))
        findViewById<View>(R.id.save).visibility = View.VISIBLE
        findViewById<View>(R.id.save).setOnClickListener {
            permissionHelper.request(PermissionHelper.Code.REQUEST_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, { save() }, { toSystemSettings() }, "需要使用文件权限用来保存证件照")
        }
    }

    private fun save() {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
        // Only photos loaded so far are saved. The count covers only calls for which saveToFile
        // returned non-null, so a partial save reports a smaller number.
        val saved = photos.count { ImageProcessor.saveToFile(it, File(AppSettings.resolvePath(folder)), Bitmap.CompressFormat.JPEG) != null }
        ErrorReporter.report(getString(R.string.photos_saved, saved))
    }
}
