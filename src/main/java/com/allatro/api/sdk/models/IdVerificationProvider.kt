package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * IdVerificationProvider
 *
 * @property value
 */
enum class IdVerificationProvider(val value: String) {
    /**
     * The SerializedName strings must equal value, so Gson output and encode produce the same wire
     * text.
     */
    @SerializedName("simple-id-capture") simpleMinusIdMinusCapture("simple-id-capture"),
    @SerializedName("incode") incode("incode");

    /**
     * To string
     *
     * @return The raw value
     */
    override fun toString(): String {
        // Returns the wire value, which encode relies on instead of the constant name.
        return value
    }

    companion object {
        /**
         * Encode
         *
         * @param data An [Any?]
         * @return A [String?]
         */
        fun encode(data: Any?): String? =
            (data as? IdVerificationProvider)?.toString()

        /**
         * Decode
         *
         * @param data An [Any?]
         * @return An [IdVerificationProvider?]
         */
        fun decode(data: Any?): IdVerificationProvider? =
            when {
                data != null -> {
                    val value = data.toString().lowercase()
                    // Matching ignores case on the string form, so "INCODE" decodes to incode. An
                    // enum instance also matches itself, and an unknown value yields null rather
                    // than throwing.
                    IdVerificationProvider.values().firstOrNull {
                        value == it.value.lowercase() || data == it
                    }
                }
                else -> null
            }
    }
}
