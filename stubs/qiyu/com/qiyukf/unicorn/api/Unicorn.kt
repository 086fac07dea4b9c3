/*
 * Stand-in for Qiyu's customer-service SDK, which no registry serves. It opens no chat: it keeps
 * each request it is given and reports it in the log.
 */
package com.qiyukf.unicorn.api

import android.content.Context
import android.util.Log

object Unicorn {
    /** Every chat asked for: its title and its source. */
    val requests = mutableListOf<Pair<String, ConsultSource>>()

    fun openServiceActivity(context: Context, title: String, source: ConsultSource) {
        requests.add(title to source)
        Log.i("Unicorn", "chat \"$title\" for ${context.packageName}: ${source.title}, FAQ group ${source.faqGroupId}")
    }
}
