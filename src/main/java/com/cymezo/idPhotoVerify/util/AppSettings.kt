package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Base64
import java.io.File

object AppSettings {

    /** The store channel the app was built for (the manifest's UMENG_CHANNEL). */
    fun getChannel(context: Context): String = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""

    /**
     * JPEG at quality 90. NO_WRAP keeps the string on one line, without a newline every 76
     * characters.
     */
    fun toBase64(bitmap: Bitmap): String =
            Base64.encodeToString(BitmapUtil.compressToBytes(bitmap, Bitmap.CompressFormat.JPEG, 90), Base64.NO_WRAP)

    /** A new image file's path in the given folder, which is made if missing. */
    fun resolvePath(folder: String): String {
        val dir = File(folder).apply { mkdirs() }
        // createTempFile adds a unique part between photo_ and .jpg, so earlier files are never
        // overwritten. The file is created empty.
        return File.createTempFile("photo_", ".jpg", dir).path
    }
}
