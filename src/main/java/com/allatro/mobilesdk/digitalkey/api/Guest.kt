/*
 * Holds a guest's name parts and email, any of which may be null.
 */
package com.allatro.mobilesdk.digitalkey.api

data class Guest(
    val firstName: String?,
    val lastName: String?,
    val middleName: String?,
    val email: String?,
)
