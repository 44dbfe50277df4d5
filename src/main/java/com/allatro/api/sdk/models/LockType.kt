/*
 * Lists the supported lock kinds and ties each one to its wire string. Gson reads and writes that
 * string through the SerializedName annotations, while encode and decode convert through toString.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

enum class LockType(val value: String) {
    @SerializedName("kilt_lock")
    kiltLock("kilt_lock"),
    @SerializedName("assa_abloy_lock")
    assaAbloyLock("assa_abloy_lock"),
    @SerializedName("salto_lock")
    saltoLock("salto_lock"),
    @SerializedName("haefele_lock")
    haefeleLock("haefele_lock"),
    @SerializedName("dormakaba_lock")
    dormakabaLock("dormakaba_lock"),
    @SerializedName("miwa_lock")
    miwaLock("miwa_lock"),
    @SerializedName("onity_lock")
    onityLock("onity_lock"),
    @SerializedName("openkey_lock")
    openkeyLock("openkey_lock"),
    @SerializedName("keystep_lock")
    keystepLock("keystep_lock"),
    @SerializedName("assa_abloy_lock_vostio")
    assaAbloyLockVostio("assa_abloy_lock_vostio");

    /**
     * Returns the wire string, which encode emits and decode compares against.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Gives the wire string only for a LockType, so any other value, including null, gives
         * null.
         */
        fun encode(data: Any?): String? = if (data is LockType) "$data" else null

        fun decode(data: Any?): LockType? = data?.let {
          // Case-insensitive match on the input's toString, so "SALTO_LOCK" yields saltoLock,
          // while null input or no match yields null.
          val value = it.toString().lowercase()
          values().firstOrNull{ value == it.toString().lowercase() }
        }
    }
}
