/*
 * Gson model nesting scores, ocrData and images, read from the snake_case keys in their
 * annotations. Absent keys keep their fresh empty objects.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class Metadata(
    @SerializedName("scores")
    var scores: Scores? = Scores(),
    @SerializedName("ocr_data")
    var ocrData: OcrData? = OcrData(),
    @SerializedName("images")
    var images: Images? = Images()
)
