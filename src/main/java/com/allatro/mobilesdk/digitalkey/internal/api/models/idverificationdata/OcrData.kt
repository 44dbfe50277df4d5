/*
 * Holds the text fields read from an identity document as a Gson-mapped record whose serialized
 * keys match the property names. Every field is nullable and mutable, so a response may leave any
 * of them out.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson uses.
 * A missing name or ocrDataConfidence key therefore leaves a fresh empty object, while an explicit
 * JSON null stores null. expirationDate is read as a number, unlike the string date fields.
 */
data class OcrData (
    @SerializedName("name")
    var name: Name? = Name(),

    @SerializedName("typeOfId")
    var typeOfId: String? = null,

    @SerializedName("documentFrontSubtype")
    var documentFrontSubtype: String? = null,

    @SerializedName("gender")
    var gender: String? = null,

    @SerializedName("documentNumber")
    var documentNumber: String? = null,

    @SerializedName("issuedAt")
    var issuedAt: String? = null,

    @SerializedName("expireAt")
    var expireAt: String? = null,

    @SerializedName("expirationDate")
    var expirationDate: Int? = null,

    @SerializedName("issuingCountry")
    var issuingCountry: String? = null,

    @SerializedName("birthPlace")
    var birthPlace: String? = null,

    @SerializedName("issuingAuthority")
    var issuingAuthority: String? = null,

    @SerializedName("nationality")
    var nationality: String? = null,

    @SerializedName("mrz1")
    var mrz1: String? = null,

    @SerializedName("mrz2")
    var mrz2: String? = null,

    @SerializedName("fullNameMrz")
    var fullNameMrz: String? = null,

    @SerializedName("documentNumberCheckDigit")
    var documentNumberCheckDigit: String? = null,

    @SerializedName("dateOfBirthCheckDigit")
    var dateOfBirthCheckDigit: String? = null,

    @SerializedName("expirationDateCheckDigit")
    var expirationDateCheckDigit: String? = null,

    @SerializedName("ocrDataConfidence")
    var ocrDataConfidence: OcrDataConfidence? = OcrDataConfidence()
)
