package com.cymezo.idPhotoVerify.util

import java.util.Locale

/** Amounts are in fen. */
object MoneyUtils {
    /** Two decimals, with the sign: -150 gives "-1.50". */
    fun formatFee(fee: Int) = String.format(Locale.CHINA, "%.2f", fee / 100.0)

    /** As few decimals as the price needs: 990 gives "9.9", 1000 gives "10". */
    fun formatPrice(price: Int): String = (price / 100.0).toBigDecimal().stripTrailingZeros().toPlainString()
}
