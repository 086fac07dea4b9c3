package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.ui.base.MvpView

/** A screen that takes or edits a photo. */
interface CameraView : MvpView
