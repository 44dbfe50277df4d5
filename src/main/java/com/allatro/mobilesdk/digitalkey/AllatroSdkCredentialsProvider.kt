package com.allatro.mobilesdk.digitalkey

/** Gives the SDK the signed-in user's API token. */
interface AllatroSdkCredentialsProvider {
    /** The current token; may block while it is refreshed. */
    val apiToken: String

    /** The next [apiToken] read fetches a new token (the server refused the current one). */
    fun forceTokenUpdate()
}
