/*
 * Requests one runtime permission at a time for an activity and passes the outcome to grant and
 * deny lambdas. request stores a PermissionCallback under its request code, then either answers at
 * once or asks the system. The activity must forward its permission results to handleResult, which
 * finds the callback by the same code.
 */
package com.cymezo.idPhotoVerify.util

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

class PermissionHelper(private val activity: BaseActivity){

    object Code {
        const val REQUEST_CAMERA = 1001
        const val REQUEST_WRITE_STORAGE = 1002
        const val REQUEST_READ_STORAGE = 1003
    }

    object Permission {
        const val CAMERA = "android.permission.CAMERA"
        const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
        const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    }

    /**
     * Keyed by request code. A later request with the same code replaces the earlier listener, and
     * entries are never removed.
     */
    private val requestMap = SparseArray<OnRequestListener>()

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun request(code: Int, permission: String, onGrant: () -> Unit, onDeny: () -> Unit, message: String?) {
        val callback = PermissionCallback(onGrant, onDeny)
        requestMap.put(code, callback)

        // Before Android M, permissions are granted at install time, so the grant callback runs
        // synchronously.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            callback.onGranted()
            return
        }else if (hasPermission(permission)) {
            callback.onGranted()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // The user has denied this permission before. With a message, the dialog explains it
            // first; without one, denial is reported without asking again.
            if (message != null) {
                activity.runOnUiThread {
                    showRationaleDialog(code, permission, message)
                }
            } else {
                callback.onDenied()
            }
        } else {
            // The result arrives later, through handleResult.
            ActivityCompat.requestPermissions(activity, arrayOf(permission), code)
        }
    }

    /**
     * Only the OK button requests the permission; dismissing the dialog any other way fires
     * neither callback.
     */
    private fun showRationaleDialog(code: Int, permission: String, message: String?) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    ActivityCompat.requestPermissions(activity, arrayOf(permission), code)
                }
                .show()
    }

    fun handleResult(requestCode: Int, grantResults: IntArray) {
        val listener = requestMap[requestCode]
        if (listener != null) {
            // Only the first result is read, because each request asks for one permission. An
            // empty array, as from an interrupted request, counts as denial, and unknown codes are
            // ignored.
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listener.onGranted()
                } else {
                    listener.onDenied()
                }
            } else {
                listener.onDenied()
            }
        }
    }

    interface OnRequestListener {
        fun onGranted()
        fun onDenied()
    }

}
