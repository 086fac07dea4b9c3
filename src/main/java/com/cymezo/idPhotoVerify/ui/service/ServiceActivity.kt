/*
 * Titles the service screen and hosts a ServiceFragment in its root container.
 */
package com.cymezo.idPhotoVerify.ui.service

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity
import com.cymezo.productionDocument.ServiceFragment

class ServiceActivity : EmptyActivity() {
    override fun initEvent() {
        setTitle(getString(R.string.service_title))
        // Only when the container is empty, so a recreated activity keeps its restored fragment
        // rather than adding a second one.
        if (supportFragmentManager.findFragmentById(R.id.root) == null) {
            supportFragmentManager.beginTransaction().add(R.id.root, ServiceFragment()).commit()
        }
    }
}
