/*
 * Gson-mapped targeting rule: category, condition, value, include flag, match and name, each read
 * from the JSON key of the same name.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TargetingData(
    @SerializedName("category")
    val category: TargetingCategory,
    @SerializedName("condition")
    val condition: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("include")
    val include: Boolean,
    @SerializedName("match")
    val match: String,
    @SerializedName("name")
    val name: String
)
