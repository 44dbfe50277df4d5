/*
 * Carries only the locations and reservation fields of KeyCreate, without appInstallId.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyCreateAllOf(
    @SerializedName("locations")
    val locations: List<Entity>,

    @SerializedName("reservation")
    val reservation: Entity
)
