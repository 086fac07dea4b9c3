/*
 * Wires the search box, the result list and the catalogue button. A search fills SpecsItemAdapter
 * from the server, and a tapped row fetches that spec in full before the info screen opens. The
 * mode read from the intent is passed on to every screen opened here.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ErrorReporter

/**
 * Finds specs by name; a result opens its info screen in the mode ("activity_switch") this screen
 * was opened with. "全部分类" opens the whole catalogue.
 */
class SearchActivity : BaseActivity() {
    /**
     * Defaults to 1, the take-photo mode; 0 is the check-photo mode, as the title chosen in
     * initEvent shows.
     */
    private var activitySwitch = 1
    private val adapter by lazy { SpecsItemAdapter(this, mutableListOf()) }

    override fun getViewId() = R.layout.activity_search

    override fun initEvent() {
        activitySwitch = intent.getIntExtra("activity_switch", 1)
        setTitle(getString(if (activitySwitch == 0) R.string.check_photo else R.string.take_photo))
        val results = findViewById<RecyclerView>(R.id.results)
        results.layoutManager = LinearLayoutManager(this)
        results.adapter = adapter
        // The click hands a position; that row's specId is fetched again through openSpec before
        // anything opens.
        adapter.setOnItemClickListener { openSpec(adapter.list[it].specId) }
        findViewById<View>(R.id.searchButton).setOnClickListener {
            search(findViewById<EditText>(R.id.search).text.toString().trim())
        }
        findViewById<View>(R.id.all).setOnClickListener {
            startActivity(Intent(this, TotalSpecActivity::class.java).putExtra("activity_switch", activitySwitch))
        }
    }

    private fun search(name: String) {
        // Clearing first drops a search still under way, and any spec fetch from openSpec as well,
        // so an older answer cannot overwrite a newer one; an empty query only clears.
        disposables().clear()
        if (name.isEmpty()) return
        disposables().add(baseService.searchSpecs(name)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    // A null result counts as no matches, which empties the list and shows the
                    // empty label.
                    adapter.setData(it.result ?: mutableListOf())
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.empty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }, { ErrorReporter.report(it) }))
    }

    private fun openSpec(specId: Int) {
        disposables().add(baseService.spec(specId)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    startActivity(Intent(this, AppStore.config.specInfoClass()).putExtra("spec", it.result).putExtra("activity_switch", activitySwitch))
                }, { ErrorReporter.report(it) }))
    }
}
