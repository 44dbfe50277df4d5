package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * * gems_dashboard: Third party integration via the dashboard with the PMS Client to manage tokens retrieved from the auth_tokens end point  * gems_access: Token is allowed to use access   * guest_app: This token is used with the guest app.
 *
 * Values: gemsDashboard,gemsAccess,guestApp,undefined,thirdParty
 */
enum class OAuthAppType(val value: String) {
    @SerializedName("gems_dashboard") gemsDashboard("gems_dashboard"),
    @SerializedName("gems_access") gemsAccess("gems_access"),
    @SerializedName("guest_app") guestApp("guest_app"),
    @SerializedName("undefined") undefined("undefined"),
    @SerializedName("third_party") thirdParty("third_party");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Returns the wire value only for an OAuthAppType and null for anything else.
         */
        fun encode(data: Any?): String? {
            return if (data is OAuthAppType) data.toString() else null
        }

        /**
         * Returns null for null input or when nothing matches; matching is case-insensitive on the
         * wire value, so "GUEST_APP" gives guestApp.
         */
        fun decode(data: Any?): OAuthAppType? {
            if (data == null) {
                return null
            }

            val needle = data.toString().lowercase()

            return values().find {
                // An argument that is already an enum constant is returned as is, without
                // comparing strings.
                if (data == it) {
                    return it
                }

                val haystack = it.toString().lowercase()

                needle == haystack
            }
        }
    }

}
