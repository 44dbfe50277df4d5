/*
 * Immutable record of a user's id, name parts and email.
 */
package com.allatro.mobilesdk.digitalkey.api

data class AllatroUser(
        val userId: String,
        val firstName: String,
        val lastName: String,
        val email: String
)
