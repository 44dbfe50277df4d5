/*
 * Covers each combination of card on file and manual entry, plus no card needed.
 */
package com.allatro.mobilesdk.digitalkey.api

/** Whether check-in needs a card, and whether one is on file or may be entered by hand. */
enum class AllatroCreditCardRequirement {
    NOT_REQUIRED,
    CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED,
    CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
    CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
    CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
}
