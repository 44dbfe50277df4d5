/*
 * Generic over the answer type, so each lock system picks its own class, such as
 * NoWalletKeyResponse.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import io.reactivex.Maybe

/** Fetches a key's material from its key retrieval URL; empty while the server is still issuing it. */
internal interface KeyMaterialDownloader {
    fun <T> downloadKeyMaterial(keyRetrievalUrl: String, responseClass: Class<T>): Maybe<T>
}
