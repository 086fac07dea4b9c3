/*
 * A list footer that switches between a spinning progress bar and an error message with retry
 * text. showLoading and showRetry set which children are visible and what a click on the whole
 * view does. In the retry state a click returns the view to loading and then calls the listener
 * from setRetryListener. The listener must therefore be set before the user taps for a retry to
 * reach the caller.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.ColorResolver

class LoadMoreView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Called on a retry click; when null, the click only switches the view back to loading.
     */
    private var listener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.load_more, this)
    }

    fun setErrorText(text: String) {
        findViewById<TextView>(R.id.errorText).text = text
    }

    fun setLoadingColor(@ColorRes color: Int) {
        val indeterminateDrawable = findViewById<ProgressBar>(R.id.loading).indeterminateDrawable
        // mutate() gives this progress bar its own drawable state, so the color filter does not
        // tint other progress bars that share the same drawable.
        val wrappedDrawable = indeterminateDrawable.mutate()
        wrappedDrawable.setColorFilter(ColorResolver.getColor(context, color),PorterDuff.Mode.SRC_IN)
        findViewById<ProgressBar>(R.id.loading).indeterminateDrawable = wrappedDrawable
    }

    fun setRetryListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun showLoading() {
        visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorText).visibility = View.GONE
        findViewById<TextView>(R.id.retry).visibility = View.GONE
        // An empty click listener replaces the retry handler, so taps during loading do nothing
        // and cannot start a second retry.
        setOnClickListener(NoOpClickListener)
    }

    fun showRetry() {
        visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.retry).visibility = View.VISIBLE
        setOnClickListener { onRetry() }
    }

    /**
     * Changes only the retry text; the view's visibility and click handling stay as the last show
     * call left them.
     */
    fun showRetryOrNot(show: Boolean) {
        findViewById<TextView>(R.id.retry).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onRetry() {
        // Loading is shown before the listener runs, so further taps reach the empty listener
        // rather than retrying again.
        showLoading()
        listener?.invoke()
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {}
    }

}
