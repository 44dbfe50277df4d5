/*
 * Gson model grouping three nested results. Every parameter has a default, so a no-argument
 * constructor exists and JSON keys that are absent keep their empty objects.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class Liveness(
    @SerializedName("livenessScore")
    var livenessScore: LivenessScore? = LivenessScore(),
    @SerializedName("photoQuality")
    var photoQuality: PhotoQuality? = PhotoQuality(),
    @SerializedName("overall")
    var overall: Overall? = Overall()
)
