/*
 * Response body whose data key holds one AppInstallData.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallResponse (

    @SerializedName("data")
    val data: AppInstallData

) {

}
