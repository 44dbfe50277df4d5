/*
 * Collects ID validation results as two Gson-filled lists plus an overall object; when the JSON
 * omits them, the lists start empty and overall starts blank.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class IdValidation (
	@SerializedName("photoSecurityAndQuality")
	var photoSecurityAndQuality: ArrayList<PhotoSecurityAndQuality> = arrayListOf(),

	@SerializedName("idSpecific")
	var idSpecific: ArrayList<IdSpecific> = arrayListOf(),

	@SerializedName("overall")
	var overall: Overall? = Overall()
)
