/*
 * Packages an HTTP status and an attempt count into ErrorDetails. The companion turns the count
 * into an ErrorKeys.Code and supplies the two keys under which the status and a second value are
 * stored.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class AkeProtocolError : ErrorDetails {

    companion object CodeMapper {
        private var statusKey = StringDecoder.decode(
            "",
            (SeedProvider.seed() xor 0x4cdef991).toChar(),
            (PadProvider.pad() xor 0x980404c0.toInt()).toChar()
        )
        private var messageKey = StringDecoder.decode(
            "",
            (KeyProvider.key() xor 0xba093e95.toInt()).toChar(),
            (PadProvider.pad() xor 0x980404ca.toInt()).toChar()
        )
        private var maxCount = 2

        /**
         * Counts above maxCount (2) give UNKNOWN. Any other count, including zero or a negative
         * one, is appended to a decoded prefix: 1 yields the prefix followed by "1", while 3
         * yields UNKNOWN.
         */
        private fun codeFor(akeCount: Int): ErrorKeys.Code {
            return when {
                akeCount > maxCount -> ErrorKeys.Code.UNKNOWN
                else -> ErrorKeys.Code.of(
                    StringDecoder.decode(
                        "",
                        (KeyProvider.key() xor 0xba093eb0.toInt()).toChar(),
                        (KeyProvider.key() xor 0xba093ebf.toInt()).toChar()
                    ) + akeCount
                )
            }
        }
    }

    /**
     * With no internal code given, 0 is stored under messageKey.
     */
    constructor(httpStatus: Int, akeCount: Int) : super(
        CodeMapper.codeFor(akeCount),
        statusKey to httpStatus,
        messageKey to 0
    )

    /**
     * The InternalErrorCode's name is stored under messageKey in place of 0.
     */
    constructor(httpStatus: Int, akeCount: Int, status: InternalErrorCode) : super(
        CodeMapper.codeFor(akeCount),
        statusKey to httpStatus,
        messageKey to status.name
    )
}
