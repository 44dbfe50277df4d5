/*
 * The states a reservation can be in, as plain constants without data.
 */
package com.allatro.mobilesdk.digitalkey.api

enum class AllatroReservationState {
    PENDING, RESERVED, PRE_CHECKED_IN, CHECKED_IN, CHECKED_OUT, CANCELED, ARCHIVED
}
