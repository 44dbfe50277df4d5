package com.allatro.mobilesdk.digitalkey.internal.api.clients

/** The server refused the API token. */
class AuthError : Exception("Not authorized")

/** A folio download answered with a non-2xx [errorCode]. */
class FolioException(val errorCode: Int, message: String?) : Exception(message)
