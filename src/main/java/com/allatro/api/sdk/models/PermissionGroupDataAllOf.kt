/*
 * Gson model carrying only the attributes and relationships of a permission group, without the
 * type or id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class PermissionGroupDataAllOf(
        @SerializedName("attributes")
                val attributes: AffiliatePermissionsIncludedAttributes,
        @SerializedName("relationships")
                val relationships: PermissionGroupRelations
)
