package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.cymezo.idPhotoVerify.util.BitmapCache
import com.cymezo.idPhotoVerify.util.ImageProcessor

/** The figure on every backdrop, for ordering them all. */
class ImageFigureAdapter(context: Context, backdrops: MutableList<BackgroundResult>, val view: MvpView) :
        BaseAdapter<BackgroundResult>(context, backdrops) {
    override val layoutResId = R.layout.item_image_figure

    override fun bindHolder(viewHolder: Holder, position: Int) {
        // A row is left without an image while the cut-out or this row's backdrop, found by the
        // backdrop's name, is not yet cached.
        val cutOut = BitmapCache.originalBitmap ?: return
        val backdrop = BitmapCache.backgroundBitmaps[list[position].name] ?: return
        // The composed image takes the cut-out's size, so every backdrop is stretched to it.
        viewHolder.itemView.findViewById<ImageView>(R.id.image)
                .setImageBitmap(ImageProcessor.compose(cutOut.width, cutOut.height, backdrop))
    }

    /** Runs the action once every backdrop is at hand, which is when all can be shown. */
    fun setOnSelectAll(action: () -> Unit) {
        // Checked once, at the call. The action is not kept, so calling this before all backdrops
        // are cached does nothing. An empty list runs it at once.
        if (list.all { BitmapCache.backgroundBitmaps.containsKey(it.name) }) action()
    }
}
