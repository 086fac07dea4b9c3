/*
 * Carries one photo spec's settings as a Parcelable, whose write and read code @Parcelize
 * generates; every constructor argument except isPrint, which defaults to false, must be given.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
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
