/*
 * User account fields that Gson maps from snake_case JSON keys. Email, names and the created and
 * modified timestamps are declared non-null. The login time, salutation, phone, PIN and the four
 * role flags are nullable and default to null. Timestamps stay as raw strings and are not parsed
 * as dates.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class User (

    @SerializedName("email")
    val email : String,

    @SerializedName("first_name")
    val firstName : String,

    @SerializedName("last_name")
    val lastName : String,

    @SerializedName("created_at")
    val createdAt : String,

    @SerializedName("modified_at")
    val modifiedAt : String,

    @SerializedName("last_login")
    val lastLogin : String? = null,

    @SerializedName("salutation")
    val salutation : String? = null,

    @SerializedName("primary_phone")
    val primaryPhone : String? = null,

    @SerializedName("is_active")
    val isActive : Boolean? = null,

    @SerializedName("is_staff")
    val isStaff : Boolean? = null,

    @SerializedName("is_superuser")
    val isSuperuser : Boolean? = null,

    @SerializedName("is_developer")
    val isDeveloper : Boolean? = null,

    @SerializedName("pin_code")
    val pinCode : String? = null
)
