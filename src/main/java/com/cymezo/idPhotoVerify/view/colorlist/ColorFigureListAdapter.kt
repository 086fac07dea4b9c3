/*
 * Binds background items into rows of the layout given by id. Each row gets a 100x100 thumbnail
 * and a selection mark on the row at checkedId. Items with no name get a new thumbnail on every
 * bind. Named items are stored in BitmapCache under their name, so each is built once. Thumbnail
 * work runs through RxSchedulers.applySchedulers(), and the results are applied by consumers that
 * check the row's tag. Tapping a thumbnail sets checkedId, passes the position to action and
 * redraws every row.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.BitmapCache
import com.cymezo.idPhotoVerify.util.ErrorReporter
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ImageProcessor

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable

class ColorFigureListAdapter (
        context: Context,
        backdrops: MutableList<BackgroundResult>,
        val id: Int,
        val action: ((Int) -> Unit)? = null
) : BaseAdapter<BackgroundResult>(context, backdrops) {

    /**
     * Position of the selected row; it starts at 0, so the first row is marked until a tap, and it
     * is not checked against the list size.
     */
    internal var checkedId : Int = 0

    override val layoutResId: Int = id

    override fun bindHolder(viewHolder: BaseAdapter.Holder, position: Int) {
        val backgroundResult = list[position]
        val itemView = viewHolder.itemView
        // The row's position, so a thumbnail that loads after the row is rebound is not shown.
        itemView.tag = position
        // Without a name there is no cache key, so the thumbnail is rebuilt and delivered directly
        // to BitmapLoadedConsumer.
        if (backgroundResult.name == null) {
            CompositeDisposable().add(Observable.fromCallable { ImageProcessor.createThumbnail(100, 100,
                    ImageLoader.ImageFileResolver.resolve(backgroundResult.url!!)) }
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(BitmapLoadedConsumer(itemView, position), ThumbnailErrorConsumer))
        } else {
            // A cached thumbnail is set at once, with no asynchronous work.
            if (BitmapCache.bitmaps().containsKey(backgroundResult.name)) {
                itemView.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(
                        BitmapCache.bitmaps()[backgroundResult.name])
            } else {
                // The callable writes the bitmap into the cache and returns Unit;
                // ThumbnailLoadedConsumer then reads it back by name.
                CompositeDisposable().add(Observable.fromCallable {
                    BitmapCache.bitmaps()[backgroundResult.name!!] = ImageProcessor.createThumbnail(100, 100,
                            ImageLoader.ImageFileResolver.resolve(backgroundResult.url!!))
                }
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(ThumbnailLoadedConsumer(itemView, this, backgroundResult, position), ListLoadErrorConsumer))
            }
        }
        // Both branches set the mark's visibility, so no state from an earlier bind of this view
        // is left on it.
        if (position == checkedId) {
            itemView.findViewById<ImageView>(R.id.select).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.select).visibility = View.GONE
        }

        // The handler uses the position captured at bind time; notifyDataSetChanged rebinds all
        // rows, which moves the mark to the tapped row.
        itemView.findViewById<RoundRectImageView>(R.id.item1).setOnClickListener {
            checkedId = position
            action?.invoke(position)
            notifyDataSetChanged()
        }

    }

    /**
     * Gets no bitmap from the stream and instead looks up the item's name in BitmapCache when it
     * applies the thumbnail.
     */
    private class ThumbnailLoadedConsumer(private val itemView: View,
                                          private val adapter: ColorFigureListAdapter,
                                          private val result: BackgroundResult,
                                          private val position: Int) : Consumer<Unit> {
        override fun accept(unit: Unit) {
            // A row rebound to another position meanwhile keeps that position's thumbnail.
            if (itemView.tag == position) itemView.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(BitmapCache.bitmaps()[result.name])
        }
    }

    /**
     * Receives the thumbnail itself, because unnamed items are not cached, and uses the same tag
     * check as ThumbnailLoadedConsumer.
     */
    private class BitmapLoadedConsumer(private val itemView: View, private val position: Int) : Consumer<Bitmap> {
        override fun accept(bitmap: Bitmap) {
            if (itemView.tag == position) itemView.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(bitmap)
        }
    }

    /**
     * Used for named items; reports a fixed message through ErrorReporter, and the throwable is
     * not passed on.
     */
    private object ListLoadErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ErrorReporter.report("加载失败")
        }
    }

    /**
     * Used for unnamed items; reports the same fixed message.
     */
    private object ThumbnailErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ErrorReporter.report("加载失败")
        }
    }

}
