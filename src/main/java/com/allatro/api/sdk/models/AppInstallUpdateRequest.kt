/*
 * Request body that wraps one AppInstallUpdateData under the data key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallUpdateRequest (

    @SerializedName("data")
    val data: AppInstallUpdateData

) {

}
