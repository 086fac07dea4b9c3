/*
 * Inflates the subclass's layout as the fragment's view; attachToRoot is false because the
 * fragment manager adds the view to the container itself.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** A fragment that shows the layout layoutId() names. */
abstract class BaseFragment : Fragment() {
    abstract fun layoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutId(), container, false)
}
