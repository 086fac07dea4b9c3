/*
 * Shows specification groups in one list and the specs of the chosen group in a second list, with
 * a TotalSpecPresenter loading the data and calling back showResultList, showFail, showSpec or
 * showErrorFlow. The presenter holds groups, figures and marryResponse, and specs_info holds the
 * list the spec adapter currently shows. initEvent must run in order: it creates and attaches the
 * presenter, then either loads or restores groups from AppStore, and only then builds the
 * adapters. A tap on a spec either asks for camera and storage permission and opens a camera
 * screen, or asks the presenter for the full spec, and isOpening blocks further taps until that
 * flow ends.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.PhotoParams1
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.umeng.analytics.MobclickAgent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TotalSpecActivity : BaseActivity(), TotalSpecView {
    /**
     * Each of these getters calls findViewById on every access rather than caching the view.
     */
    private val groupList: RecyclerView get() = findViewById(R.id.groupList)
    private val speclist: RecyclerView get() = findViewById(R.id.speclist)
    private val middle: View get() = findViewById(R.id.middle)
    private val empty: View get() = findViewById(R.id.empty)
    private val empty_txt: TextView get() = findViewById(R.id.empty_txt)
    private val emptyImg: ImageView get() = findViewById(R.id.emptyImg)


    private var figspec: FigureResult? = null
    private var specAdapter: SpecsItemAdapter? = null
    private var adapter: TotalSpecAdapter? = null
    private var presenter: TotalSpecPresenter? = null
    /**
     * Holds the group position that was selected before the latest group tap, so that row can be
     * redrawn without its highlight.
     */
    private var preindex = -1
    /**
     * Set on a spec tap, and cleared by onResume, by showErrorFlow and when a camera request
     * throws.
     */
    private var isOpening = false
    private var adPosition = 0

    /**
     * Read from the launching intent (default 1) and passed unchanged to the spec detail screens.
     */
    private var switch = 1

    var specs_info: MutableList<PhotoParams1> = mutableListOf()

    /**
     * 申请存储权限，通过后拍照
     */
    private fun checkPermissionWrite() {
        // If storage is granted, takePic runs; if it is refused, the user is sent to system
        // settings. This is reached only after the camera permission has been granted.
        permissionHelper.request(
                PermissionHelper.Code.REQUEST_WRITE_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                { takePic() },
                { toSystemSettings() },
                "需要使用文件权限用来制作证件照的照片"
        )
    }

    private fun initRVAdapter() {
        // The adapter shares the presenter's groups list, so presenter must already exist, which
        // means initEvent must have run first.
        adapter = TotalSpecAdapter(this, presenter!!.groups)
        adapter?.setOnItemClickListener { position ->
            specs_info = presenter!!.groups[position].specs_info!!
            specAdapter?.setData(specs_info)
            specAdapter?.notifyDataSetChanged()
            // The old row is redrawn first and then the new one, so only one group appears
            // selected.
            preindex = adapter?.selectedPosition!!
            if (preindex != -1) {
                adapter?.notifyItemChanged(preindex)
            }
            adapter?.selectedPosition = position
            adapter?.notifyItemChanged(position)
        }
        groupList.adapter = adapter
        specAdapter = SpecsItemAdapter(this, specs_info)
        specAdapter?.setOnItemClickListener { position ->
            if (!isOpening) {
                isOpening = true
                figspec = null
                // 如果是照片结婚照转至拍摄页面
                if (specs_info[position].specId == 9999 && specs_info[position].specName.contains("结婚照")) {
                    try {
                        permissionHelper.request(
                                PermissionHelper.Code.REQUEST_CAMERA,
                                Manifest.permission.CAMERA,
                                { checkPermissionWrite() },
                                { toSystemSettings() },
                                "需要使用相机权限用来制作证件照的照片"
                        )

                    } catch (ex: java.lang.Exception) {
                        isOpening = false
                    }
                }
                // 规格号大于 10000 时按人像规格拍摄
                else if (specs_info[position].specId > 10000) {
                    try {
                        // The same position is used in presenter.figures, so figures must line up
                        // with this group's specs. A null list or a short list throws, and the
                        // catch resets isOpening.
                        figspec = presenter?.figures?.get(position)!!
                        permissionHelper.request(
                                PermissionHelper.Code.REQUEST_CAMERA,
                                Manifest.permission.CAMERA,
                                { checkPermissionWrite() },
                                { toSystemSettings() },
                                "需要使用相机权限用来制作证件照的照片"
                        )
                    } catch (ex: java.lang.Exception) {
                        isOpening = false
                    }
                } else {
                    // isOpening stays true until showSpec opens a screen and onResume clears it,
                    // or until showErrorFlow clears it.
                    presenter?.selectSpec(specs_info[position].specId)
                }
            }
        }
        speclist.adapter = specAdapter
    }

    private fun takePic() {
        // figspec is checked before marryResponse. If both are null, nothing opens and taps stay
        // blocked until the next onResume.
        if (figspec != null) {
            MobclickAgent.onEvent(this, CountClick.GoTakePhoto.key)
            val intent = Intent(this, CameraFigureActivity::class.java)
            intent.putExtra("spec", figspec)
            startActivity(intent)
        } else if (presenter?.marryResponse != null) {
            MobclickAgent.onEvent(this, CountClick.GoTakePhoto.key)
            val intent = Intent(this, CameraMarryActivity::class.java)
            intent.putExtra("spec", presenter?.marryResponse!!.data?.spec)
            startActivity(intent)
        }
    }


    override fun initUI() {

        switch = this.intent.getIntExtra("activity_switch", 1)

        val linearLayoutManager = LinearLayoutManager(this)
        // Document-type builds show specs in a two-column grid with a horizontal group strip.
        // Other builds use two vertical lists.
        if (AppStore.config.type.contains("PRODUCTION_DOCUMENT")) {
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            speclist.layoutManager = GridLayoutManager(this, 2)
            setTitle("证件照全部分类")
        } else {
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            speclist.layoutManager = LinearLayoutManager(this)
            setTitle(getString(R.string.total_photo_title))
        }
        groupList.layoutManager = linearLayoutManager
    }

    override fun getViewId(): Int {
        // This runs each time the base class asks for the layout, so it also counts one
        // SearchSpecInfo analytics event.
        MobclickAgent.onEvent(this, CountClick.SearchSpecInfo.key)
        return R.layout.activity_totalspec
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Returning from a camera or detail screen makes spec taps work again.
        isOpening = false
    }

    override fun showErrorFlow() {
        isOpening = false
    }

    override fun initEvent() {
        presenter = TotalSpecPresenter()
        presenter!!.attachView(this)

        // Cached groups skip the network load.
        if (AppStore.groups.isNullOrEmpty()) {
            presenter?.loadData()
        } else {
            presenter?.groups = AppStore.groups
            presenter?.figures = AppStore.figures
            presenter?.marryResponse = AppStore.marryResponse
            // This call runs before initRVAdapter, while both adapters are still null, so only
            // specs_info is set. The spec adapter created next starts with group 0's specs.
            showResultList()
        }
        // Specs load in both branches, whatever the cache state.
        presenter?.loadSpecs()
        initRVAdapter()
        middle.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }
    }

    override fun showSpec(spec: Spec) {
        // Document-photo builds open NewSpecInfoActivity and other builds open SpecInfoActivity.
        // Both receive the spec and the switch value.
        if (AppStore.config.type.contains("DOCUMENT_PHOTO")) {
            val intent = Intent(this, NewSpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", switch)
            startActivity(intent)
        } else {
            val intent = Intent(this, SpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", switch)
            startActivity(intent)
        }
    }

    override fun showResultList() {
        Logger.log("show")
        if (presenter!!.groups.isNotEmpty()) {
            // Caches the loaded groups for later openings. The first group's specs are shown, but
            // the group adapter's selectedPosition is not reset.
            AppStore.groups = presenter!!.groups
            empty.visibility = View.GONE
            speclist.visibility = View.VISIBLE
            groupList.visibility = View.VISIBLE
            specs_info = presenter!!.groups[0].specs_info!!
            specAdapter?.setData(specs_info)
            specAdapter?.notifyDataSetChanged()
            adapter?.notifyDataSetChanged()

        } else {
            // An empty result hides both lists and shows the no-data message.
            empty.visibility = View.VISIBLE
            empty_txt.text = "分类列表为空"
            speclist.visibility = View.GONE
            groupList.visibility = View.GONE
            emptyImg.setImageResource(R.drawable.no_data)
        }
    }

    override fun showFail() {
        // groupList stays visible here. Tapping the message text calls loadData again, and the
        // listener stays attached after a later success.
        empty.visibility = View.VISIBLE
        empty_txt.text = "网络连接失败，请刷新重试~"
        speclist.visibility = View.GONE
        emptyImg.setImageResource(R.drawable.no_net)
        empty_txt.setOnClickListener {
            presenter?.loadData()
        }
    }
}
