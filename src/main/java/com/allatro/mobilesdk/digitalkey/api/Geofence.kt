/*
 * Describes a circular area by its centre coordinates and radius, with 1000 as the default radius.
 */
package com.allatro.mobilesdk.digitalkey.api

data class Geofence(
    val lat: Double,
    val lon: Double,
    val radiusM: Float
) {
    companion object {
        const val DEFAULT_GEOFENCE_RADIUS = 1000f
    }
}
