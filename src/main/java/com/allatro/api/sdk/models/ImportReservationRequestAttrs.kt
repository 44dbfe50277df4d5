package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Import reservation request attributes
 *
 * @property importCode
 * @property lastName
 */
data class ImportReservationRequestAttrs
(
	@SerializedName("import_code") val importCode: String,
	@SerializedName("last_name") val lastName: String
)
