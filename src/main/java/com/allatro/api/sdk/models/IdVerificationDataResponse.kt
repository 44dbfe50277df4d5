/*
 * Holds the identity-document details returned for an ID verification, filled by Gson from
 * snake_case JSON keys that each @SerializedName maps onto a camelCase property. Every property is
 * nullable with a null default, so a response that lacks any key still deserializes and leaves
 * that property null. Issuing country and nationality each arrive in four forms: free text, ISO
 * 3166 alpha-2, alpha-3 and numeric, all kept as strings.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, it compares, hashes and copies by all sixteen values, and metadata carries
 * any extra JSON object as untyped values keyed by string.
 */
data class IdVerificationDataResponse
/**
 * IdVerificationDataResponse
 *
 * @property provider
 * @property fullName
 * @property singaporeNationality
 * @property issuingCountry
 * @property issuingCountryIso3166Alpha2
 * @property issuingCountryIso3166Alpha3
 * @property issuingCountryIso3166Numeric
 * @property nationality
 * @property nationalityIso3166Alpha2
 * @property nationalityIso3166Alpha3
 * @property nationalityIso3166Numeric
 * @property birthDate
 * @property documentType
 * @property documentNumber
 * @property documentExpiration
 * @property metadata
 */
(
	@SerializedName("provider") val provider: String? = null,
	@SerializedName("full_name") val fullName: String? = null,
	@SerializedName("singapore_nationality") val singaporeNationality: String? = null,
	@SerializedName("issuing_country") val issuingCountry: String? = null,
	@SerializedName("issuing_country_iso_3166_alpha_2") val issuingCountryIso3166Alpha2: String? = null,
	@SerializedName("issuing_country_iso_3166_alpha_3") val issuingCountryIso3166Alpha3: String? = null,
	@SerializedName("issuing_country_iso_3166_numeric") val issuingCountryIso3166Numeric: String? = null,
	@SerializedName("nationality") val nationality: String? = null,
	@SerializedName("nationality_iso_3166_alpha_2") val nationalityIso3166Alpha2: String? = null,
	@SerializedName("nationality_iso_3166_alpha_3") val nationalityIso3166Alpha3: String? = null,
	@SerializedName("nationality_iso_3166_numeric") val nationalityIso3166Numeric: String? = null,
	@SerializedName("birth_date") val birthDate: String? = null,
	@SerializedName("document_type") val documentType: String? = null,
	@SerializedName("document_number") val documentNumber: String? = null,
	@SerializedName("document_expiration") val documentExpiration: String? = null,
	@SerializedName("metadata") val metadata: Map<String, Any>? = null
)
