package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import com.cymezo.idPhotoVerify.R

/** Offers to share the app; share runs the action. */
class ShareDialog(context: Context, share: () -> Unit) : TwoButtonAlertDialog(
        context, context.getString(R.string.share_title), context.getString(R.string.share_message), context.getString(R.string.share_app), share)
