/*
 * Holds a key's attributes, mapped by Gson from snake_case JSON names; status and lockType are
 * nullable but must be passed, whereas the last three default to null when omitted in Kotlin.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class Key(
    @SerializedName("status")
    val status: KeyStatus?,

    @SerializedName("app_install_id")
    val appInstallId: String,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("modified_at")
    val modifiedAt: String,

    @SerializedName("lock_type")
    val lockType: LockType?,

    @SerializedName("external_id")
    val externalId: String? = null,

    @SerializedName("key_retrieval_url")
    val keyRetrievalUrl: String? = null,

    @SerializedName("expires_at")
    val expiresAt: String? = null
)
