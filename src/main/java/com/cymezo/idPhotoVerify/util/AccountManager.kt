package com.cymezo.idPhotoVerify.util

import javax.inject.Inject

/** The signed-in account; screens get it lazily through injection. */
class AccountManager @Inject constructor()
