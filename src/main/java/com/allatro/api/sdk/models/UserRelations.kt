/*
 * Gson model holding one optional default_payment_method relation, null when absent.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UserRelations (

    @SerializedName("default_payment_method")
    val defaultPaymentMethod: Relation? = null

    ){

}
