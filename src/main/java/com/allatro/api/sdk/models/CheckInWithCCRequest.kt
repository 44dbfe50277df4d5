package com.allatro.api.sdk.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Model class representing a body of a check in request with credit card payment.
 *
 * @param ccToken A [String] token representing the credit card.
 * @param creditType A [String] representing the credit type of the credit card.
 * @param expMonth A [String] representing expiration month of the credit card.
 * @param [expYear4] A [String] representing expiration year of the credit card in four digit format.
 * @param [last4Digits] A [String] representing last four digits of the credit card.
 * @param first6Digits A [String] representing first six digits of the credit card. Optional.
 * @param source A [String] representing the source of the reservation. Optional.
 * @param ccMasked A [String] representing the masked credit card number.
 * @param idVerifyDocumentAttachment A [CheckInAttachment] document attachment.
 * @param idVerifyUserPictureAttachment A [CheckInAttachment] user picture attachment.
 */
@Keep
data class CheckInWithCCRequest(

    @SerializedName("cc_token")
    val ccToken: String,

    @SerializedName("credit_type")
    val creditType: String,

    @SerializedName("exp_month")
    val expMonth: String,

    @SerializedName("exp_year4")
    val expYear4: String,

    @SerializedName("last_4_digits")
    val last4Digits: String,

    @SerializedName("id_verify_document_attachment")
    val idVerifyDocumentAttachment: CheckInAttachment? = null,

    @SerializedName("id_verify_user_picture_attachment")
    val idVerifyUserPictureAttachment: CheckInAttachment? = null,

    @SerializedName("first_6_digits")
    val first6Digits: String? = null,

    @SerializedName("source")
    val source: String? = null,

    @SerializedName("ccMasked")
    val ccMasked: String
)
