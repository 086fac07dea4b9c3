package com.cymezo.productionDocument.wxapi

import com.cymezo.idPhotoVerify.ui.wechat.WXActivity

/** WeChat opens this activity with its login and share results. */
class WXEntryActivity : WXActivity()
