/*
 * Drives the spec screens end to end under Robolectric: searching and browsing the catalogue, a
 * spec's info screen in its two modes, the newer info screen, and the camera screens these open. A
 * few private helpers turn views and shadows into plain values. A started Intent becomes its
 * screen's simple name paired with the spec id it carries. A list becomes the strings of its rows
 * after a forced layout. Permission requests are checked and answered one at a time, camera before
 * storage. Each assertion therefore pins both where a tap leads and what it passes on.
 */
package com.cymezo.idPhotoVerify

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import com.google.gson.JsonArray
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SpecCatalogueTest : AppTest() {
    /**
     * Fetches a spec through the app's own service and blocks for its first emission, so tests
     * hand screens a Spec as the service returns it; the !! makes a response without a result fail
     * here rather than inside a screen.
     */
    private fun spec(id: Int) = App.getInstance().service.spec(id).blockingFirst().result!!

    private fun next(activity: Activity): Intent {
        var intent: Intent? = null
        // waitFor only takes a condition, so the lambda stores each answer of started in intent
        // and stops at the first non-null one, which is then returned.
        waitFor { started(activity).also { intent = it } != null }
        return intent!!
    }

    /**
     * Keeps only the simple class name, so com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity gives
     * SpecInfoActivity; an Intent with no component, such as a chooser or settings action, throws
     * on the !!.
     */
    private fun Intent.screen() = component!!.className.substringAfterLast('.')

    /** The screen an Intent opens, with the id of the spec it carries. */
    private fun Intent.opens() = screen() to getParcelableExtra<Spec>("spec")!!.photoParams.specId

    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        // RecyclerView creates view holders only when it lays out, so after scrolling the list is
        // measured and laid out at a fixed 1000 by 2000 pixels; without this
        // findViewHolderForAdapterPosition returns null and the !! throws.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads every row in adapter order; it works only for lists whose row view is itself a
     * TextView, and any other row type throws a ClassCastException.
     */
    private fun RecyclerView.texts() = (0 until adapter!!.itemCount).map { (row(it) as TextView).text.toString() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Checks the permission last asked for and answers it. */
    private fun answer(activity: Activity, permission: String, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // The request must hold exactly this one permission, so a screen that asked for camera and
        // storage together would fail here; two calls in a row check that they are asked one after
        // the other.
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        // The grant is recorded before the result is delivered, so a permission check the screen
        // makes in its callback already sees it; a denial leaves the permission ungranted.
        if (grant) shadowOf(activity.application).grantPermissions(permission)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(permission), intArrayOf(result))
    }

    @Test
    fun searchFindsSpecsAndTheCatalogueSwitchesGroupsAndOpensASpecInTheSameMode() {
        // Mode 0 is handed to the search screen, and the asserts after each tap check that the
        // same value reaches the spec screen it opens.
        val search = launch<SearchActivity>(Intent().putExtra("activity_switch", 0))
        val results = search.findViewById<RecyclerView>(R.id.results)
        search.findViewById<EditText>(R.id.search).setText("寸")
        search.findViewById<View>(R.id.searchButton).performClick()
        waitFor { results.adapter!!.itemCount > 0 }
        // Every spec whose name contains 寸 is listed; row 2 is 小一寸, which the next assert expects
        // to be spec 103.
        assertEquals(listOf("一寸", "二寸", "小一寸", "人像一寸", "人像二寸"), results.texts())
        results.row(2).performClick()
        val found = next(search)
        assertEquals(("SpecInfoActivity" to 103) to 0, found.opens() to found.getIntExtra("activity_switch", -1))
        search.findViewById<EditText>(R.id.search).setText("护照")
        search.findViewById<View>(R.id.searchButton).performClick()
        // No spec name contains 护照, so the list empties and the empty view shows.
        waitFor { results.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.empty).visibility)

        search.findViewById<View>(R.id.all).performClick()
        // The Intent the all button started is launched as it is, so its extras, including the
        // mode, reach the catalogue.
        val total = launch<TotalSpecActivity>(started(search))
        val groups = total.findViewById<RecyclerView>(R.id.groupList)
        val specs = total.findViewById<RecyclerView>(R.id.speclist)
        waitFor { groups.adapter!!.itemCount > 0 }
        assertEquals(listOf("常用尺寸", "考试证件", "人像照", "结婚照"), groups.texts())
        // Before any tap, the spec list shows the first group's specs.
        assertEquals(listOf("一寸", "二寸", "小一寸"), specs.texts())
        groups.row(1).performClick()
        // Tapping group 1 replaces the spec list with that group's specs.
        assertEquals(listOf("社保卡", "全国计算机考试"), specs.texts())
        specs.row(0).performClick()
        val info = next(total)
        // The mode 0 handed in by the search survives the catalogue and reaches the spec screen.
        assertEquals(("SpecInfoActivity" to 201) to 0, info.opens() to info.getIntExtra("activity_switch", -1))

        server.failing = true
        // With every connection dropped, a new catalogue is asserted at once, with no wait, to
        // hold four groups, so they have to come from the earlier successful load.
        val cached = launch<TotalSpecActivity>().findViewById<RecyclerView>(R.id.groupList)
        assertEquals(4, cached.adapter!!.itemCount)
    }

    @Test
    fun aFailedLoadShowsItsTextAndATapRetriesIntoAnEmptyCatalogue() {
        server.failing = true
        val total = launch<TotalSpecActivity>()
        // While the server drops connections, the catalogue shows its network error text in the
        // empty view.
        waitFor { total.text(R.id.empty_txt) == "网络连接失败，请刷新重试~" }
        assertEquals(View.VISIBLE, total.findViewById<View>(R.id.empty).visibility)
        server.failing = false
        // JsonObject.add replaces the groups member, so the next load succeeds with zero groups.
        server.catalogue.add("groups", JsonArray())
        // Tapping the error text triggers the reload.
        total.findViewById<View>(R.id.empty_txt).performClick()
        // A successful but empty load shows its own text and hides the group list.
        waitFor { total.text(R.id.empty_txt) == "分类列表为空" }
        assertEquals(View.GONE, total.findViewById<View>(R.id.groupList).visibility)
    }

    @Test
    fun figureAndWeddingSpecsOpenTheirCamerasWithTheirSpecAfterBothPermissions() {
        // Built through a controller rather than launch, so the test can pause and resume this
        // same activity later.
        val controller = Robolectric.buildActivity(TotalSpecActivity::class.java).setup()
        val total = controller.get()
        val groups = total.findViewById<RecyclerView>(R.id.groupList)
        val specs = total.findViewById<RecyclerView>(R.id.speclist)
        // Group 2 (人像照) and group 3 (结婚照) need the figure and wedding data, so the test waits for
        // both stores and all four groups before tapping.
        waitFor { AppStore.figures != null && AppStore.marryResponse != null && groups.adapter!!.itemCount == 4 }
        groups.row(2).performClick()
        specs.row(1).performClick()
        // Row 1 of the figure group is spec 10002; its camera starts only after the camera request
        // and then the storage request are both granted.
        answer(total, CAMERA, true)
        answer(total, WRITE_EXTERNAL_STORAGE, true)
        val figure = started(total)!!
        assertEquals("CameraFigureActivity" to 10002, figure.screen() to figure.getParcelableExtra<FigureResult>("spec")!!.spec_id)

        // A pause and resume sits between the two taps; the second tap starts its camera at once,
        // with no new request, because both permissions were granted above.
        controller.pause().resume()
        groups.row(3).performClick()
        specs.row(0).performClick()
        val marry = started(total)!!
        // The wedding camera gets a MarrySpec whose pxString the server built from spec 9999's
        // pixel size.
        assertEquals("CameraMarryActivity" to "626x413px", marry.screen() to marry.getParcelableExtra<MarrySpec>("spec")!!.pxString)
    }

    @Test
    fun specInfoShowsTheSpecAndTakesAPhotoAfterCameraThenStoragePermission() {
        val info = launch<SpecInfoActivity>(Intent().putExtra("spec", spec(201)))
        // Spec 201 in default mode shows every row, including its file size range as 9~20KB and
        // the custom-text entry.
        assertEquals(listOf("社保卡", "358x441px", "26x32mm", "9~20KB", "jpg", "添加文字"),
                listOf(R.id.titleView, R.id.pxInfo, R.id.paperInfo, R.id.fileInfo, R.id.formatInfo, R.id.customTxt).map { info.text(it) })
        assertEquals(1, info.findViewById<RecyclerView>(R.id.colorList).adapter!!.itemCount)
        // At first only five lines of extras show, and the switch counts the three hidden ones;
        // after a tap all eight show and the switch offers to collapse them.
        assertEquals(5 to "查看其余3项", info.text(R.id.extras).lines().size to info.text(R.id.specInfoSwitch))
        info.findViewById<View>(R.id.specInfoSwitch).performClick()
        assertEquals(8 to "收起选项", info.text(R.id.extras).lines().size to info.text(R.id.specInfoSwitch))

        info.findViewById<View>(R.id.nextButton).performClick()
        // The next button asks for camera first, then storage, and starts the camera only after
        // both are granted.
        answer(info, CAMERA, true)
        answer(info, WRITE_EXTERNAL_STORAGE, true)
        val take = started(info)!!
        assertEquals("CameraActivity" to 201, take.opens())
        // The count is taken after the permission requests, so the album tap and both camera
        // launches below must not reach the server at all.
        val requests = server.requestCount
        // With both permissions already granted, the album button goes straight to the camera
        // screen for spec 201.
        info.findViewById<View>(R.id.album).performClick()
        val pick = started(info)!!
        assertEquals("CameraActivity" to 201, pick.opens())
        // Each Intent is replayed into a real CameraActivity, which starts the system capture for
        // the take Intent and the gallery pick for the album Intent.
        for ((intent, action) in listOf(take to MediaStore.ACTION_IMAGE_CAPTURE, pick to Intent.ACTION_PICK)) {
            val camera = launch<CameraActivity>(intent)
            assertEquals("社保卡" to action, camera.text(R.id.titleView) to shadowOf(camera).peekNextStartedActivityForResult().intent.action)
            // A 358x441 picture, the spec's own pixel size, comes back from that request and is
            // shown at that size.
            answerPicture(camera, portrait(358, 441))
            val shown = (camera.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap
            assertEquals(358 to 441, shown.width to shown.height)
        }
        assertEquals(requests, server.requestCount)
    }

    @Test
    fun checkModeHidesTheAlbumAndEmptyRowsSelectsAColourAndOpensDetection() {
        // Mode 0 on spec 101 is the checking flow.
        val info = launch<SpecInfoActivity>(Intent().putExtra("spec", spec(101)).putExtra("activity_switch", 0))
        // Check mode hides the file size rows, the custom text, a spacer and the album button.
        for (id in listOf(R.id.fileTitle, R.id.fileInfo, R.id.customTxt, R.id.space1, R.id.album)) {
            assertEquals(View.GONE, info.findViewById<View>(id).visibility)
        }
        val colours = info.findViewById<RecyclerView>(R.id.colorList)
        assertEquals(3, colours.adapter!!.itemCount)
        // Selecting colour 1 marks it and clears the mark on colour 0.
        colours.row(1).findViewById<View>(R.id.item).performClick()
        assertEquals(View.VISIBLE, colours.row(1).findViewById<View>(R.id.select).visibility)
        assertEquals(View.GONE, colours.row(0).findViewById<View>(R.id.select).visibility)

        assertEquals("选择照片去检测", info.text(R.id.nextButton))
        info.findViewById<View>(R.id.nextButton).performClick()
        // In check mode the button opens detection for spec 101 without any permission request.
        assertEquals("DetectActivity" to 101, started(info)!!.opens())
        assertNull(shadowOf(info).lastRequestedPermission)
    }

    @Test
    fun aDeniedPermissionAfterItsRationaleOffersTheSystemSettings() {
        val info = launch<SpecInfoActivity>(Intent().putExtra("spec", spec(201)))
        // With a rationale due, the tap shows an explanation dialog before any request is made.
        shadowOf(info.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        info.findViewById<View>(R.id.nextButton).performClick()
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要使用相机权限用来制作证件照的照片", shadowOf(rationale).message.toString())
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The main looper is idled after each dialog button, so whatever the click queued runs
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        answer(info, CAMERA, false)
        // Denying the camera after the rationale brings up a second dialog that offers the system
        // settings.
        val settings = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("跳转系统设置界面", shadowOf(settings).message.toString())
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = started(info)!!
        // The settings Intent opens this app's details page, named by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:" + info.packageName, opened.action to opened.dataString)

        shadowOf(info.application).grantPermissions(CAMERA)
        // With camera granted, the next tap asks only for storage, which answer checks.
        info.findViewById<View>(R.id.nextButton).performClick()
        answer(info, WRITE_EXTERNAL_STORAGE, false)
        val again = ShadowAlertDialog.getLatestAlertDialog()
        // Denying storage shows a new dialog rather than the settings one again, and leaves it
        // showing.
        assertTrue(again !== settings && again.isShowing)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(info)!!.action)
    }

    @Test
    fun newSpecInfoShowsItsMarksAndCarouselAndGoesToTheCamera() {
        // Built through a controller so the test can tear the activity down at the end.
        val screen = Robolectric.buildActivity(NewSpecInfoActivity::class.java, Intent().putExtra("spec", spec(101))).setup()
        val info = screen.get()
        assertEquals("支持打印纸质照" to "支持保存电子照", info.text(R.id.print) to info.text(R.id.save))
        val ads = info.findViewById<RecyclerView>(R.id.ads)
        val images = listOf(R.drawable.course_image_one, R.drawable.course_image_two, R.drawable.course_image_three, R.drawable.course_image_four)
        // Positions run past the four images: position 3 shows the fourth, and position 5 wraps to
        // the second because 5 % 4 is 1.
        for (position in listOf(0, 3, 5)) {
            val shown = (ads.row(position) as ImageView).drawable as BitmapDrawable
            assertTrue(shown.bitmap.sameAs(BitmapFactory.decodeResource(info.resources, images[position % 4])))
        }
        // Both permissions are granted up front, so the taps below open the camera with no
        // request.
        shadowOf(info.application).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        info.findViewById<View>(R.id.nextButton).performClick()
        assertEquals("CameraActivity" to 101, started(info)!!.opens())
        info.findViewById<View>(R.id.album).performClick()
        // The album button opens the same camera screen with the album extra set to true.
        assertEquals(("CameraActivity" to 101) to true, started(info)!!.let { it.opens() to it.getBooleanExtra("album", false) })
        screen.pause().stop().destroy()
        // After destroy, the private adDisposable that drives the carousel must be disposed; the
        // field is read by reflection because the activity does not expose it.
        val carousel = NewSpecInfoActivity::class.java.getDeclaredField("adDisposable").apply { isAccessible = true }
        assertTrue((carousel.get(info) as Disposable).isDisposed)
    }
}
