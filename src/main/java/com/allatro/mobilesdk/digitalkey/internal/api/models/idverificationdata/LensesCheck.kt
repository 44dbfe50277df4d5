/*
 * Gson model carrying a single nullable status string for the lenses check.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class LensesCheck(
	@SerializedName("status")
	var status: String? = null
)
