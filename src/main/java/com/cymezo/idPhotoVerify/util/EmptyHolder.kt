/*
 * Declares an empty class with no members, state or behavior.
 */
package com.cymezo.idPhotoVerify.util

class EmptyHolder
