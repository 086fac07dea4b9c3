package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface TotalSpecView : MvpView {
    /** The groups are loaded (or came from the cache). */
    fun showResultList()

    /**
     * Loading the groups failed.
     */
    fun showFail()

    /**
     * The chosen spec has been fetched.
     */
    fun showSpec(spec: Spec)

    /** Opening a spec failed. */
    fun showErrorFlow()
}
