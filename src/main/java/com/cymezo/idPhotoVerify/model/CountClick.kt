package com.cymezo.idPhotoVerify.model

/**
 * Analytics events counted through MobclickAgent; key is the event id.
 */
enum class CountClick(val key: String) {
    /**
     * The key strings identify the events: changing one starts a new count, while renaming a
     * constant does not.
     */
    HomeCrop("home_crop"),
    HomeReplaceBackground("home_replace_background"),
    SearchSpecInfo("search_spec_info"),
    SpecInfo("spec_info"),
    GoTakePhoto("go_take_photo"),
    Replace22Crop("replace_crop"),
    PayReplacePhoto("pay_replace_photo")
}
