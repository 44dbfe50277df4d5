/*
 * Gson envelope that holds a single permission group under the JSON key "data".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class PermissionGroupResponse(
        @SerializedName("data")
                val data: PermissionGroupData
)
