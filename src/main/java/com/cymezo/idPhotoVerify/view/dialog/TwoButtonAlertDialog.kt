/*
 * Shows a title and a message with cancel and ok buttons that both dismiss the dialog; ok then
 * runs its action if one was given. The Builder collects the title, message, ok label and action
 * one call at a time, and build passes them to the constructor.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.R

/** A question with cancel and ok; ok dismisses and runs its action. */
open class TwoButtonAlertDialog(
        context: Context,
        private val title: String?,
        private val message: String?,
        private val okText: String?,
        private val onOk: (() -> Unit)?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_two_button)
        findViewById<TextView>(R.id.title).text = title
        findViewById<TextView>(R.id.message).text = message
        // With a null okText the label keeps the text from the layout.
        okText?.let { findViewById<TextView>(R.id.ok).text = it }
        findViewById<View>(R.id.ok).setOnClickListener {
            // Dismissing comes first, so the dialog is already closing when the action runs.
            dismiss()
            onOk?.invoke()
        }
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var okText: String? = null
        private var onOk: (() -> Unit)? = null

        fun title(title: String) = apply { this.title = title }

        fun message(message: String) = apply { this.message = message }

        /** A null text keeps the default "确定". */
        fun ok(text: String?, action: () -> Unit) = apply {
            okText = text
            onOk = action
        }

        /**
         * Any field left unset stays null: the title and message views get null text, and ok only
         * dismisses.
         */
        fun build() = TwoButtonAlertDialog(context, title, message, okText, onOk)
    }
}
