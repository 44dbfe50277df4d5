package com.allatro.mobilesdk.digitalkey.api

data class PrerequisiteWebviewConfirguration(
    val enabled: Boolean?,
    val failUrl: String?,
    val successUrl: String?,
    val url: String?
)
