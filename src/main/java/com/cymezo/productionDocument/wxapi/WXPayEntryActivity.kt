package com.cymezo.productionDocument.wxapi

import com.cymezo.idPhotoVerify.ui.wechat.WXPayActivity

/** WeChat opens this activity with its pay results. */
class WXPayEntryActivity : WXPayActivity()
