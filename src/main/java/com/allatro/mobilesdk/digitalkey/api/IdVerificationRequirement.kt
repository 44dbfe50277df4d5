/*
 * The ID check a reservation needs: none, a capture, or VALIDATE_INCODE.
 */
package com.allatro.mobilesdk.digitalkey.api

enum class IdVerificationRequirement {
    NOT_REQUIRED, CAPTURE, VALIDATE_INCODE
}
