/*
 * Wraps one nested confidence object, which is an empty instance when the JSON omits it.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class IdOcrConfidence (
	@SerializedName("overallConfidence")
	var overallConfidence: OverallConfidence? = OverallConfidence()
)
