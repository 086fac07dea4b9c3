package com.cymezo.idPhotoVerify.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse

/** The print shop's page, in the app's WebView, for the photos it is handed. */
class PrintingWebActivity : WebInfoActivity() {
    override fun openWithWebView() = true

    companion object {
        /**
         * Opens the print page of the first print info (the print shop's page when there is none)
         * with the serial number and backdrop of each request; marry marks wedding photos.
         */
        fun start(activity: Activity, printInfos: List<Any> = emptyList(), requests: ArrayList<PrintRequest> = arrayListOf(), marry: Boolean = false) {
            // Only PrintResponse entries with a url count. Other items in printInfos are skipped.
            val page = printInfos.filterIsInstance<PrintResponse>().firstNotNullOfOrNull { it.url } ?: AppStore.config.printUrl
            val url = Uri.parse(page).buildUpon().apply {
                // Keys repeat once per request, in order: two requests give
                // serialNumber=a&backNumber=1&serialNumber=b&backNumber=2.
                requests.forEach {
                    appendQueryParameter("serialNumber", it.serialNumber)
                    appendQueryParameter("backNumber", it.backNumber.toString())
                }
                if (marry) appendQueryParameter("type", "marry")
            }.build().toString()
            activity.startActivity(Intent(activity, PrintingWebActivity::class.java).putExtra("url", url))
        }
    }
}
