/*
 * Holds the attribute block of one included permission group, filled by Gson from the JSON keys
 * named in each SerializedName annotation.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Permissions, isSystemGroup, name and description must be passed when built in Kotlin; createdAt
 * and modifiedAt default to null and stay raw, unparsed strings.
 */
data class AffiliatePermissionsIncludedAttributes (

    @SerializedName("permissions")
    val permissions: kotlin.collections.List<kotlin.String>,

    @SerializedName("is_system_group")
    val isSystemGroup: Boolean,

    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("modified_at")
    val modifiedAt: String? = null

)
