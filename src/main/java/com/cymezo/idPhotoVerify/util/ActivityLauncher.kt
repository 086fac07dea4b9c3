/*
 * Holds stateless helpers that act from the caller's activity or WeChat API: starting the share
 * sheet or the app's details page in system settings, sending an image message to WeChat, and
 * checking whether a package is installed.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI

object ActivityLauncher {

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    fun isPackageInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Shares the app through the system's share sheet; the title says whom it is for. */
    fun launch(activity: Activity, title: Int = 0) {
        val text = activity.getString(R.string.share_app_text, activity.getString(R.string.app_name), AppStore.config.photoApi)
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // A title of 0 falls back to the share_app string; any other value is used as a string
        // resource id.
        activity.startActivity(Intent.createChooser(intent, activity.getString(if (title == 0) R.string.share_app else title)))
    }

    /** Sends an image to WeChat; scene is the WeChat scene (chat, moments). */
    fun shareImage(api: IWXAPI, bitmap: Bitmap, content: String, thumbData: ByteArray, scene: Int) {
        val message = WXMediaMessage(WXImageObject(bitmap)).apply {
            description = content
            this.thumbData = thumbData
        }
        api.sendReq(SendMessageToWX.Req().apply {
            // The current time in ms makes the transaction string differ between requests sent at
            // different milliseconds.
            transaction = "img${System.currentTimeMillis()}"
            this.message = message
            this.scene = scene
        })
    }

    fun openSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
