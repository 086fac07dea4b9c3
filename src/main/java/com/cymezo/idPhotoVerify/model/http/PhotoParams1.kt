package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import f.a.a.c_2

/**
 * Only specId and specName are non-null; isPrint defaults to false.
 */
@c_2
class PhotoParams1(
        val backgroundColor: List<Backdrop>?,
        val fileSize: List<String?>?,
        val photoFormat: String?,
        val ppi: String?,
        val isPrint: Boolean? = false,
        val mmSize: List<String>?,
        val pxSize: List<String>?,
        val specId: Int,
        val specName: String) : Parcelable
