/*
 * Adapts two lambdas to OnRequestListener, running onGrant when the permission is granted and
 * onDeny when it is denied.
 */
package com.cymezo.idPhotoVerify.util

class PermissionCallback(private val onGrant: () -> Unit, private val onDeny: () -> Unit) : PermissionHelper.OnRequestListener{

    override fun onDenied() {
        onDeny()
    }

    override fun onGranted() {
        onGrant()
    }
}
