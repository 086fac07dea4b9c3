package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.MvpView
import io.reactivex.Observable
import java.io.IOException
import java.net.URL

/** Loads an image off the main thread and shows it; a screen's load ends with the screen. */
class ImageLoader(private val context: Context) {
    private var url: String? = null
    private var onLoaded: (() -> Unit)? = null

    /**
     * A null url makes into do nothing.
     */
    fun load(url: String?) = apply { this.url = url }

    fun onLoaded(action: () -> Unit) = apply { onLoaded = action }

    fun into(view: ImageView) {
        val url = url ?: return
        // A view handed another url meanwhile (a recycled row) keeps that one's image.
        view.tag = url
        // The load is disposed with the screen only when the context is an MvpView. Otherwise it
        // runs to its end.
        val disposable = Observable.fromCallable { loadBitmap(url) }
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    if (view.tag != url) return@subscribe
                    view.setImageBitmap(it)
                    // Runs only on success, and only while the view still wants this url.
                    onLoaded?.invoke()
                }, { ErrorReporter.report(it) })
        (context as? MvpView)?.disposables()?.add(disposable)
    }

    object ImageFileResolver {
        fun resolve(url: String) = loadBitmap(url)
    }

    companion object {
        /** Blocks until the image at url is fetched and decoded. */
        fun loadBitmap(url: String): Bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("图片无法解码：$url")
    }
}
