package com.allatro.mobilesdk.digitalkey

import android.net.Uri

sealed class ApiEnvironment(val baseApi: String, val accountApi: String) {

    val baseApiUri: Uri by lazy { Uri.parse(baseApi) }

    val accountApiUri: Uri by lazy { Uri.parse(accountApi) }

    /**
     * Two environments match when both their base API and account API hosts are the same.
     */
    fun hostMatches(other: ApiEnvironment): Boolean {
        // Equal environments match without parsing either URI, so the lazy Uri fields stay
        // untouched.
        if (other == this) {
            return true
        }
        // Only hosts are compared; scheme, port and path may differ and still match.
        return baseApiUri.host == other.baseApiUri.host && accountApiUri.host == other.accountApiUri.host
    }
}
