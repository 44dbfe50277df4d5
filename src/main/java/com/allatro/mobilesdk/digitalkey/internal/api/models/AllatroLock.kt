/*
 * Plain value holder for a lock's name and type, plus two flags about its role at a location.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

data class AllatroLock(
    val lockName: String,
    val lockType: AllatroLockType,
    val isCommonArea: Boolean,
    val isDefaultLockAtLocation: Boolean
)
