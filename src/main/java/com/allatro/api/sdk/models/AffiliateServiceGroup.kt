package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * This represents an affiliate service group, which is essentially a list of
 * services that this affiliate offers
 *
 */

data class AffiliateServiceGroup(

    @SerializedName("group_name")
    val groupName: String,

    @SerializedName("weight")
    val weight: Int,

    @SerializedName("local")
    val local: String? = null,

    @SerializedName("group_label")
    val groupLabel: String? = null,

    @SerializedName("group_icon")
    val groupIcon: String? = null,

    @SerializedName("description_short")
    val descriptionShort: String? = null,

    @SerializedName("description_long")
    val descriptionLong: String? = null,

    @SerializedName("services")
    val services: List<AffiliateServiceReference>? = null
)
