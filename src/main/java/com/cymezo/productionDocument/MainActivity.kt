/*
 * Builds the home screen: initUI wires each entry button to its action and prepares the spec list.
 * Afterwards the base activity reports the loaded specs through getHomeListsData, or a failure
 * through getHotFail. Tapping a spec opens the configured spec-info screen with that spec.
 */
package com.cymezo.productionDocument

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackActivity
import com.cymezo.idPhotoVerify.ui.main.BaseMainActivity
import com.cymezo.idPhotoVerify.ui.mine.PurseActivity

/** The home screen: one button for each entry, and the home list of specs. */
class MainActivity : BaseMainActivity() {

    override fun getViewId() = R.layout.activity_main

    override fun initUI() {
        // Each view id maps to an action that takes no arguments; every id listed here must exist
        // in activity_main, because the result of findViewById is used without a check.
        val entries = mapOf(
                R.id.takePhoto to ::takePhoto, R.id.checkPhoto to ::checkPhoto,
                R.id.replaceBackground to ::replaceBackground, R.id.crop to ::crop,
                R.id.customerService to ::customerService, R.id.orders to ::intentOrderList,
                R.id.shareApp to ::shareApp, R.id.photoApi to ::photoAPI, R.id.shipping to ::shipping,
                R.id.question to ::question,
                R.id.feedback to { simpleStart(FeedbackActivity::class.java) },
                R.id.purse to { simpleStart(PurseActivity::class.java) })
        entries.forEach { (id, action) -> findViewById<View>(id).setOnClickListener { action() } }
        findViewById<RecyclerView>(R.id.homeList).layoutManager = LinearLayoutManager(this)
    }

    override fun getHomeListsData(result: List<Spec>) {
        // The hint is hidden once the specs arrive; if loading fails, the same hint shows the
        // no-internet text instead.
        findViewById<TextView>(R.id.homeHint).visibility = View.GONE
        findViewById<RecyclerView>(R.id.homeList).adapter = object : BaseAdapter<Spec>(this, result) {
            override val layoutResId = R.layout.item_text

            override fun bindHolder(viewHolder: Holder, position: Int) {
                viewHolder.itemView.findViewById<TextView>(R.id.name).text = list[position].photoParams.specName
            }
        }.apply { setOnItemClickListener { showSpec(result[it]) } }
    }

    override fun getHotFail() {
        findViewById<TextView>(R.id.homeHint).setText(R.string.no_internet)
    }

    private fun showSpec(spec: Spec) {
        startActivity(Intent(this, AppStore.config.specInfoClass()).putExtra("spec", spec).putExtra("activity_switch", 1))
    }
}
