package com.allatro.api.sdk.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Model class representing a body of a check in request.
 *
 * @param idVerifyDocumentAttachment A [CheckInAttachment] document attachment.
 * @param idVerifyUserPictureAttachment A [CheckInAttachment] user picture attachment.
 */
@Keep
data class CheckInRequest(

    @SerializedName("id_verify_document_attachment")
    val idVerifyDocumentAttachment: CheckInAttachment? = null,

    @SerializedName("id_verify_user_picture_attachment")
    val idVerifyUserPictureAttachment: CheckInAttachment? = null
)
