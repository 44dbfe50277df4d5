/*
 * Gson maps each named score group of a response into its own nested object in this holder.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

/**
 * Each group defaults to a new empty instance, but a JSON null for its key can still leave that
 * property null, which the nullable types allow.
 */
data class Scores(
    @SerializedName("idValidation")
    var idValidation: IdValidation? = IdValidation(),
    @SerializedName("liveness")
    var liveness: Liveness? = Liveness(),
    @SerializedName("faceRecognition")
    var faceRecognition: FaceRecognition? = FaceRecognition(),
    @SerializedName("idOcrConfidence")
    var idOcrConfidence: IdOcrConfidence? = IdOcrConfidence(),
    @SerializedName("overall")
    var overall: Overall? = Overall()
)
