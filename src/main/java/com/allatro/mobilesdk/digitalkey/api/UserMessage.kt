/*
 * Read-only shape shared by guest messages; message and created are nullable, so a message may
 * have no text or no time.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

/** A guest message of one thread: an offer or a service request. */
abstract class UserMessage {
    abstract val id: String
    abstract val threadId: String
    abstract val reservationId: String
    abstract val iconFontCode: Int
    abstract val message: String?
    abstract val created: Instant?
    abstract val isRead: Boolean
}
