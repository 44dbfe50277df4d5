/*
 * Gson model holding a face-brightness value and its status, both as nullable strings.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class FaceBrightness(
	@SerializedName("value")
	var value: String? = null,

	@SerializedName("status")
	var status: String? = null
)
