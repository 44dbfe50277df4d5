/*
 * An immutable event for one reader connection change. The private constructor forces creation
 * through the three factories, and each factory fills only the fields of its type and leaves the
 * rest null.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * A BLE reader connection's change (opened, closed or failed), posted on the [EventBus] by the
 * central and peripheral controllers.
 */
class ConnectionEvent private constructor(
    val type: Type,
    val reader: Reader?,
    val openingType: OpeningType?,
    val openingResult: OpeningResult?,
    val openingStatus: OpeningStatus?
) {
    /**
     * The type decides which optional fields are set: OPENED has an opening type, CLOSED has a
     * result and FAILED has a status.
     */
    enum class Type { OPENED, CLOSED, FAILED }

    companion object {
        @JvmStatic
        fun opened(reader: Reader?, openingType: OpeningType?) =
            ConnectionEvent(Type.OPENED, reader, openingType, null, null)

        /**
         * The opening type is taken from the result, so a null result leaves both null.
         */
        @JvmStatic
        fun closed(reader: Reader?, openingResult: OpeningResult?) =
            ConnectionEvent(Type.CLOSED, reader, openingResult?.openingType, openingResult, null)

        @JvmStatic
        fun failed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus?) =
            ConnectionEvent(Type.FAILED, reader, openingType, null, openingStatus)
    }
}
