package com.allatro.mobilesdk.digitalkey.onity.internal

import android.net.Uri
import org.apache.commons.codec.binary.Base32

/**
 * Validation functions
 */
internal object DKValidation {
    /**
     * Checks the auth code format: 26 characters that decode as Base32 to a non-empty byte array.
     */
    fun isValidAuthCodeFormat(str: String): Boolean {
        return if (str.length != 26)
            false
        else {
            // Decoding runs only after the length check, so a decoded result of zero bytes fails
            // the check.
            val base32 = Base32()
            val decoded = base32.decode(str)
            decoded != null && decoded.isNotEmpty()
        }
    }

    fun isValidHostname(str: String): Boolean {
        return try {
            if (str.isNotEmpty()) {
                var uri: Uri? = Uri.parse(str)
                // A string with a scheme, or one that already parses with a host, is rejected;
                // only bare host strings reach the second parse.
                if (uri != null && uri.scheme == null && uri.host == null) {
                    // Try again assuming no schema
                    uri = Uri.parse("http://$str")
                    uri != null && uri.host != null && uri.host!!.isNotEmpty()
                } else {
                    false
                }
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
}
