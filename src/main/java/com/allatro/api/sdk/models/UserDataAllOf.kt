/*
 * User attributes and UserRelations, without the type and identifier that UserData adds.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UserDataAllOf (

    @SerializedName("attributes")
    val attributes : User,

    @SerializedName("relationships")
    val relationships : UserRelations
)
