package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cymezo.idPhotoVerify.R

/** Asks for consent to the privacy policy and the user agreement, whose pages it links to. */
class PrivacyDialog : DialogFragment() {
    private var listener: OnPrivacyClickListener? = null

    fun setOnPrivacyClickListener(listener: OnPrivacyClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_privacy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back and outside taps do nothing; only agree or disagree closes the dialog.
        isCancelable = false
        // The links leave the dialog open; with no listener set, the taps do nothing.
        view.findViewById<View>(R.id.privacyLink).setOnClickListener { listener?.url() }
        view.findViewById<View>(R.id.agreementLink).setOnClickListener { listener?.agreeurl() }
        view.findViewById<View>(R.id.agree).setOnClickListener {
            // The listener hears the choice before the dialog is dismissed.
            listener?.agree()
            dismiss()
        }
        view.findViewById<View>(R.id.disagree).setOnClickListener {
            listener?.disagree()
            dismiss()
        }
    }

    interface OnPrivacyClickListener {
        /** The privacy policy. */
        fun url()

        /** The user agreement. */
        fun agreeurl()

        fun disagree()

        fun agree()
    }

    companion object {
        /**
         * Keeps the last dialog made. getInstance reuses it only while it is added, so a second
         * call during display gets that same dialog.
         */
        private var instance: PrivacyDialog? = null

        /** The dialog on screen, or a new one when none is. */
        fun getInstance() = instance?.takeIf { it.isAdded } ?: PrivacyDialog().also { instance = it }
    }
}
