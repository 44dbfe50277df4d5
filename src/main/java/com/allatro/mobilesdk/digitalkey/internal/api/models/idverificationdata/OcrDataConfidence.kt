/*
 * Holds per-field confidence scores that Gson reads from JSON, each matched by the exact key in
 * its SerializedName annotation.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

/**
 * Each of the fourteen properties is a nullable Double defaulting to null, so a key missing from
 * the JSON leaves that score null rather than zero; callers must null-check before comparing. All
 * properties are var, so scores can change after parsing, and data class equality compares every
 * field.
 */
data class OcrDataConfidence(
    @SerializedName("birthDateConfidence")
    var birthDateConfidence: Double? = null,
    @SerializedName("givenNameConfidence")
    var givenNameConfidence: Double? = null,
    @SerializedName("fullNameMrzConfidence")
    var fullNameMrzConfidence: Double? = null,
    @SerializedName("genderConfidence")
    var genderConfidence: Double? = null,
    @SerializedName("expirationDateConfidence")
    var expirationDateConfidence: Double? = null,
    @SerializedName("issuedAtConfidence")
    var issuedAtConfidence: Double? = null,
    @SerializedName("expireAtConfidence")
    var expireAtConfidence: Double? = null,
    @SerializedName("issuingAuthorityConfidence")
    var issuingAuthorityConfidence: Double? = null,
    @SerializedName("mrz1Confidence")
    var mrz1Confidence: Double? = null,
    @SerializedName("mrz2Confidence")
    var mrz2Confidence: Double? = null,
    @SerializedName("documentNumberConfidence")
    var documentNumberConfidence: Double? = null,
    @SerializedName("numeroEmisionCredencialConfidence")
    var numeroEmisionCredencialConfidence: Double? = null,
    @SerializedName("birthPlaceConfidence")
    var birthPlaceConfidence: Double? = null,
    @SerializedName("nationalityConfidence")
    var nationalityConfidence: Double? = null,
)
