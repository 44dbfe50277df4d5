package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Credit card information for check-in
 *
 * @property ccToken Credit card token
 * @property creditType Credit card type
 * @property expMonth Expiry month
 * @property expYear4 4 digit YYYY
 * @property last4Digits Last CC digits
 * @property first6Digits First CC digits
 * @property source Source
 */
data class CheckInWithCCRequestAllOf (

  @SerializedName("cc_token")
  val ccToken: String,

  @SerializedName("credit_type")
  val creditType: String,

  @SerializedName("exp_month")
  val expMonth: String,

  @SerializedName("exp_year4")
  val expYear4: String,

  @SerializedName("last_4_digits")
  val last4Digits: String,

  @SerializedName("first_6_digits")
  val first6Digits: String? = null,

  @SerializedName("source")
  val source: String? = null
)
