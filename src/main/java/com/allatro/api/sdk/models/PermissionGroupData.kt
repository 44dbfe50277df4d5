/*
 * Gson model of one permission group resource: a type tag, an id read from either "_id" or "id",
 * its attributes, and relationships such as its affiliate.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class PermissionGroupData(
        @SerializedName("type")
                val type: String,
        @SerializedName("_id", alternate = ["id"])
                val id: String,
        @SerializedName("attributes")
                val attributes: AffiliatePermissionsIncludedAttributes,
        @SerializedName("relationships")
                val relationships: PermissionGroupRelations
)
