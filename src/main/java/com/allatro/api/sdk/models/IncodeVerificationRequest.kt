package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Incode verification request
 *
 * @property interviewId
 */
data class IncodeVerificationRequest
(
	@SerializedName("interview_id") val interviewId: String
)
