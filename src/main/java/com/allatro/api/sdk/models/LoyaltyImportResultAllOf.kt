/*
 * Wraps a required list of reservation records and an optional list of included parcelable
 * objects.
 */
package com.allatro.api.sdk.models

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LoyaltyImportResultAllOf(
    @SerializedName("data")
    val `data`: List<ReservationData>,
    @SerializedName("included")
    val included: List<Parcelable>? = null
)
