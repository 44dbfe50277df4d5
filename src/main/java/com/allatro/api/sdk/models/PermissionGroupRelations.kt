/*
 * Gson model of a permission group's relationships; affiliate is null whenever the JSON has no
 * "affiliate" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class PermissionGroupRelations(
        @SerializedName("affiliate")
                val affiliate: Relation? = null
)
