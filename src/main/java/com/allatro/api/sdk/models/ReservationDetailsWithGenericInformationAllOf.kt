/*
 * Gson shape holding only the optional included list, which defaults to null.
 */
package com.allatro.api.sdk.models

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReservationDetailsWithGenericInformationAllOf(
    @SerializedName("included") val included: List<Parcelable>? = null
)
