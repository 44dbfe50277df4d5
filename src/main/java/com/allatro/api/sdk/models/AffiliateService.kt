/*
 * Describes one affiliate service as Gson maps it from snake_case JSON keys. It has seven required
 * fields (name, label, channel, window, locale, and the display and enabled flags) followed by
 * eleven optional ones.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Every optional field defaults to null, so a Kotlin caller may leave it out. ServiceStart and
 * serviceStop are plain strings with no date parsing. Availability and targeting may be null
 * rather than empty lists, so check for null before iterating.
 */
data class AffiliateService (

    @SerializedName("service_name")
    val serviceName: String,

    @SerializedName("service_label")
    val serviceLabel: String,

    @SerializedName("channel")
    val channel: String,

    @SerializedName("service_window")
    val serviceWindow: Int,

    @SerializedName("locale")
    val locale: String,

    @SerializedName("display")
    val display: Boolean,

    @SerializedName("enabled")
    val enabled: Boolean,

    @SerializedName("service_icon")
    val serviceIcon: String? = null,

    @SerializedName("availability")
    val availability: kotlin.collections.List<String>? = null,

    @SerializedName("department")
    val department: String? = null,

    @SerializedName("description_long")
    val descriptionLong: String? = null,

    @SerializedName("description_short")
    val descriptionShort: String? = null,

    @SerializedName("service_start")
    val serviceStart: String? = null,

    @SerializedName("service_stop")
    val serviceStop: String? = null,

    @SerializedName("targeting")
    val targeting: kotlin.collections.List<TargetingData>? = null,

    @SerializedName("weight")
    val weight: Int? = null,

    @SerializedName("allow_comments")
    val allowComments: Boolean? = null,

    @SerializedName("max_comments")
    val maxComments: Int? = null

)
