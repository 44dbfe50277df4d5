/*
 * Lists five device types, each carrying the snake_case string used for it in JSON. The encode and
 * decode functions convert between the constants and those strings.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Values: kaosTablet,kiltLock,androidMdm,iosMdm,assaAbloyLock
 */

enum class DeviceType(val value: kotlin.String) {

    @SerializedName(value = "kaos_tablet")
    kaosTablet("kaos_tablet"),

    @SerializedName(value = "kilt_lock")
    kiltLock("kilt_lock"),

    @SerializedName(value = "android_mdm")
    androidMdm("android_mdm"),

    @SerializedName(value = "ios_mdm")
    iosMdm("ios_mdm"),

    @SerializedName(value = "assa_abloy_lock")
    assaAbloyLock("assa_abloy_lock");

    /**
     * Yields the wire string rather than the constant name, which is what encode emits and what
     * decode compares against.
     */
    override fun toString(): kotlin.String = value

    companion object {
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is DeviceType) "$data" else null

        // Matches the instance itself or its value, case-insensitively
        fun decode(data: kotlin.Any?): DeviceType? = when (data) {
            // Other input is compared as text, so "Assa_Abloy_Lock" gives assaAbloyLock, while a
            // value that matches nothing returns null.
            null -> null
            else -> values().firstOrNull { enumValue ->
                data === enumValue || "$data".lowercase(Locale.ROOT) == "$enumValue".lowercase(Locale.ROOT)
            }
        }
    }
}
