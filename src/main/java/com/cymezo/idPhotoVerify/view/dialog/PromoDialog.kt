/*
 * Shows a full-screen, non-cancellable dialog fragment with a promo message and two exits: copy a
 * fixed code to the clipboard, or close. Both exits store "YES" under the "promoCode" key in
 * ConfigHolder and then dismiss. The copy path also passes a message to ErrorReporter.report. A
 * single shared instance is exposed through the companion object.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.ConfigHolder
import com.cymezo.idPhotoVerify.util.ErrorReporter

import kotlin.LazyThreadSafetyMode

class PromoDialog : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_promocode, container, false)
    }

    override fun onStart() {
        super.onStart()
        // With cancelable off, back presses and outside touches do not close the dialog, so only
        // the two buttons wired in onViewCreated dismiss it.
        isCancelable = false
        // Window changes happen in onStart because the dialog and its window exist by then. The
        // window is stretched to match its parent in both dimensions and given a transparent
        // background, so the layout supplies all visible framing.
        val window = dialog!!.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private inner class PromoClickSpan : ClickableSpan() {
        override fun onClick(widget: View) {
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.apply {
                color = ContextCompat.getColor(context!!, R.color.colorAccent)
                isUnderlineText = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val s = "限时领取优惠码，下单无门槛使用！个数有限，用完即止。"
        val spanString = SpannableStringBuilder(s)
        // The builder carries no spans, so this shows as plain text.
        val textView = requireView().findViewById<TextView>(R.id.privacy)
        textView.text = spanString
        requireView().findViewById<ImageView>(R.id.codeget).setOnClickListener {
            try {
                // A null context makes this cast throw. That exception, like any thrown by the
                // clipboard or reporter calls, is caught and the flag write is skipped, but
                // dismiss still runs.
                val clipboard =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("promocode", "111ERCUN")
                clipboard.setPrimaryClip(clip)
                ErrorReporter.report("优惠码复制成功，快去下单吧~")
                ConfigHolder.put("promoCode", "YES")
            } catch (e: Exception) {

            }
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            ConfigHolder.put("promoCode", "YES")
            dismiss()
        }
    }

    companion object {
        /**
         * Created once on first access under a lock, then returned for every later call.
         */
        val instance: PromoDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PromoDialog() }
    }
}
