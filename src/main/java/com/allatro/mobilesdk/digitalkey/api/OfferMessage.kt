package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

data class OfferMessage(
    override val id: String,
    override val threadId: String,
    override val reservationId: String,
    override val iconFontCode: Int,
    override val message: String?,
    override val created: Instant?,
    override val isRead: Boolean,
    val link: String?,
    val endTime: Instant?
) : UserMessage() {

    fun isActual(now: Instant): Boolean {
        return endTime == null || !now.isAfter(endTime)
    }
}
