/*
 * Holds the same five constants as TicketStatus, in the same order.
 */
package com.allatro.mobilesdk.digitalkey.api

/** State of the service ticket behind a service-request message; mirrors the ticket service's states. */
enum class ServiceTicketStatus {
    NEW, IN_PROGRESS, RESOLVED, CLOSED, CANCELED
}
