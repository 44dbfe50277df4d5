/*
 * Sealed base whose subtypes each carry a sync host and PIN code.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

internal sealed class OnityEnvironment(val syncHost: String, val pinCode: String)
