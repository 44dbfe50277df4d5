/*
 * Groups face-check results for Gson; nested objects default to empty instances, so an omitted
 * JSON field gives a blank object instead of null.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class FaceRecognition (
	@SerializedName("existingUser")
	var existingUser: Boolean? = null,

	@SerializedName("lensesCheck")
	var lensesCheck: LensesCheck? = LensesCheck(),

	@SerializedName("faceBrightness")
	var faceBrightness: FaceBrightness? = FaceBrightness(),

	@SerializedName("overall")
	var overall: Overall? = Overall()
)
