package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Models the destination channel of the verification code.
 *
 * Values: call,sms
 */
enum class TwilioVerificationChannel(val value: kotlin.String) {
        @SerializedName(value = "call") call("call"),
        @SerializedName(value = "sms") sms("sms");

    /**
     * Returns the json value
     */
    override fun toString(): String {
        return value
    }

    /**
     * decode ignores case, so "SMS" gives sms. Unknown input returns null, and so does null,
     * because it becomes the string "null".
     */
    companion object {
        /**
         * Converts the TwilioVerificationChannel to the json value
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is TwilioVerificationChannel) "$data" else null

        /**
         * Creates the TwilioVerificationChannel enum type from the Any? type
         */
        fun decode(data: kotlin.Any?): TwilioVerificationChannel? {
            var lowerCaseData = data.toString().lowercase()
            var result: TwilioVerificationChannel? = null

            // return@forEach only skips to the next entry, but the values are distinct, so at most
            // one entry matches.
            values().forEach {
                val lowerCaseValue = it.value.lowercase()
                if (data == it) {
                    result = it
                    return@forEach
                } else if (lowerCaseData == lowerCaseValue) {
                    result = it
                    return@forEach
                }
            }
            return result
        }
    }
}
