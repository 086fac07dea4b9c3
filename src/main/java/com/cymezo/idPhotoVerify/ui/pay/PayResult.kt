/*
 * The three outcomes of a WeChat payment that PaymentActivity shows to the user.
 */
package com.cymezo.idPhotoVerify.ui.pay

enum class PayResult {
    SucceededResult, CancelledResult, FailedResult
}
