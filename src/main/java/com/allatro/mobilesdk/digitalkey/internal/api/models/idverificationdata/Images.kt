/*
 * Holds three image strings from the verification response (face crop, front of ID and selfie),
 * each null when absent.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class Images (
	@SerializedName("croppedIDFace")
	var croppedIDFace: String? = null,

	@SerializedName("croppedFrontID")
	var croppedFrontID: String? = null,

	@SerializedName("selfie")
	var selfie: String? = null
)
