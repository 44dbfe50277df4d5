/*
 * Gson model pairing an app install id with a list of location entities and one reservation
 * entity.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyCreate(
    @SerializedName("app_install_id")
    val appInstallId: String,

    @SerializedName("locations")
    val locations: List<Entity>,

    @SerializedName("reservation")
    val reservation: Entity
)
