/*
 * Optional affiliate and location identifiers for a device binding update; each defaults to null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UpdateDeviceBindingDataAllOfAttributes (

    @SerializedName("affiliate_id")
    val affiliateId : String? = null,

    @SerializedName("location_id")
    val locationId : String? = null
)
