package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Values: pending,sent,accepted,revoked,expired
 */
enum class InvitationStatus(val value: kotlin.String){
    /**
     * Gson maps JSON strings to constants through these annotations, so each must match the API
     * value.
     */
    @SerializedName("pending")
    pending("pending"),
    @SerializedName("sent")
    sent("sent"),
    @SerializedName("accepted")
    accepted("accepted"),
    @SerializedName("revoked")
    revoked("revoked"),
    @SerializedName("expired")
    expired("expired");

    /**
     * Returns the API value instead of the enum constant name.
     */
    override fun toString(): kotlin.String = value

    /**
     * Encoding yields null for anything that is not an InvitationStatus.
     */
    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is InvitationStatus) "$data" else null

        /**
         * Returns a valid [InvitationStatus] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): InvitationStatus? = data?.let {
          // Matching ignores case, so "SENT" and "Sent" both decode to sent.
          val normalizedData = "$it".lowercase()
          // Returns null when nothing matches, including for unknown strings.
          InvitationStatus.values().firstOrNull { value ->
            it == value || normalizedData == "$value".lowercase()
          }
        }
    }
}
