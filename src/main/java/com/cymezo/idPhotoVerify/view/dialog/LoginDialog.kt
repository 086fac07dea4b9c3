/*
 * Shows a login sheet with two login options, a close button and a consent line whose two
 * clickable spans open agreement pages. Tapping a login option runs the matching optional callback
 * set by the caller and then dismisses the sheet. Each span builds an Intent for WebInfoActivity
 * that carries a page URL under "url" and sets "OPEN_WITH_WEB_VIEW" to true.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cymezo.idPhotoVerify.AppStore
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.idPhotoVerify.util.AppSettings

class LoginDialog(context: Context) : BaseBottomDialog(context) {

    /**
     * Optional callbacks the caller assigns before the sheet is shown. When one is null, its
     * button only dismisses the sheet.
     */
    var onWechat: (() -> Unit)? = null
    var onQq: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_login)

        this.findViewById<ImageView>(R.id.close).setOnClickListener {
            this.dismiss()
        }

        this.findViewById<LinearLayout>(R.id.wechat).setOnClickListener {
            this.onWechat?.invoke()
            this.dismiss()
        }

        this.findViewById<LinearLayout>(R.id.qq).setOnClickListener {
            this.onQq?.invoke()
            this.dismiss()
        }

        val s = "登录表示您已阅读并同意《用户协议》｜《隐私协议》"
        val spanString = SpannableStringBuilder(s)
        // The offsets index the 24-character text. 11 to 18 covers the first bracketed title plus
        // the separator after it, and 18 to 24 covers the second title up to the end of the
        // string. An end past the length would throw.
        spanString.setSpan(UserAgreementSpan(), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(PrivacyPolicySpan(), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val textView = this.findViewById<TextView>(R.id.privacy)
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would not receive
        // taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spanString
    }

    private inner class PrivacyPolicySpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // The channel is lowercased before the comparison, so case differences still match.
            // That one channel gets a fixed page with the app name as a query parameter. Every
            // other channel uses the configured privacy URL.
            context.startActivity(
                Intent(context, WebInfoActivity::class.java)
                    .putExtra("url", if (AppSettings.getChannel(context).toLowerCase() == "vivo") "https://www.docs.example/uniPrivacy/privacyPage.html?product_name=${context.getString(R.string.app_name)}" else AppStore.config.privacyUrl)
                    .putExtra("OPEN_WITH_WEB_VIEW", true)
            )
        }

        /**
         * Draws the link in the accent colour and drops the default underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.apply {
                color = ContextCompat.getColor(context!!, R.color.colorAccent)
                isUnderlineText = false
            }
        }
    }

    private inner class UserAgreementSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // Works like the privacy span, except that the fallback appends the app name directly
            // to the configured treaty URL with no separator added here.
            context.startActivity(
                Intent(context, WebInfoActivity::class.java)
                    .putExtra("url", if (AppSettings.getChannel(context).toLowerCase() == "vivo") "https://www.docs.example/treaty/agreePage.html?name=${context.getString(R.string.app_name)}" else AppStore.config.treatyUrl + context.getString(R.string.app_name))
                    .putExtra("OPEN_WITH_WEB_VIEW", true)
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.apply {
                color = ContextCompat.getColor(context!!, R.color.colorAccent)
                isUnderlineText = false
            }
        }
    }
}
