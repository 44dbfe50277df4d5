/*
 * Gson wrapper holding just the user data object that UserResponse also carries.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UserResponseAllOf (

    @SerializedName("data")
    val data: UserData

    ){

}
