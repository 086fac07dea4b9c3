/*
 * Builds the two preview tabs of a wedding photo: newInstance packs the tab index and the spec
 * into the fragment's arguments, and the fragment reads them back when its view is made. It then
 * shows the cached cut-out with either the spec's pixel size or its print size.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.util.BitmapCache

/** The wedding photo's tabs: 0 the electronic photo, 1 the print. */
object PreviewFragmentFactory {
    fun newInstance(index: Int, spec: MarrySpec): BaseFragment = PreviewFragment().apply {
        arguments = Bundle().apply {
            putInt("index", index)
            putParcelable("spec", spec)
        }
    }

    class PreviewFragment : BaseFragment() {
        override fun layoutId() = R.layout.fragment_preview

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // newInstance always puts the spec, so this assertion holds for fragments built there.
            val spec = requireArguments().getParcelable<MarrySpec>("spec")!!
            val print = requireArguments().getInt("index") == 1
            view.findViewById<ImageView>(R.id.image).setImageBitmap(BitmapCache.originalBitmap)
            view.findViewById<TextView>(R.id.size).text = getString(if (print) R.string.print_size else R.string.electronic_size,
                    if (print) spec.mmString else spec.pxString)
        }
    }
}
