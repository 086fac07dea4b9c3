/*
 * Callback on the detection screen for the result of DetectPresenter.checkPhoto.
 */
package com.cymezo.idPhotoVerify.ui.detection

import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface DetectView : MvpView {
    fun onGetCheckResult(result: CheckResult)
}
