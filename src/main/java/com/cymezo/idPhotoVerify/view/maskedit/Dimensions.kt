/*
 * Converts dp to pixels by the screen density; for example, 2dp at density 3 gives 6.
 */
package com.cymezo.idPhotoVerify.view.maskedit

import android.content.Context

fun dp2px(context: Context, dp: Float) = dp * context.resources.displayMetrics.density
