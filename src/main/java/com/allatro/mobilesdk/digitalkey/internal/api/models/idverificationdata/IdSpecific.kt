/*
 * One keyed ID result entry holding value and status strings, all nullable and null by default.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class IdSpecific(
	@SerializedName("value")
	var value: String? = null,

	@SerializedName("status")
	var status: String? = null,

	@SerializedName("key")
	var key: String? = null
)
