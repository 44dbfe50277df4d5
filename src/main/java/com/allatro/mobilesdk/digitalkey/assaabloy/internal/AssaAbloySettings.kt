/*
 * Application identity and lock service codes that configure the ASSA ABLOY SDK.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

internal data class AssaAbloySettings(
    val assaAbloyAppId: String,
    val assaAbloyAppDescription: String,
    val defaultLockServiceCodes: List<Int>
)
