package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Author of a comment
 *
 * @property fullName Full name
 * @property id Identifier
 */
data class CommentAuthor (

  @SerializedName("full_name")
  val fullName: String,

  @SerializedName("_id", alternate = ["id"])
  val id: String
)
