/*
 * Builds an error-details record of the status type that pairs an HTTP status with an internal
 * error code. Both keys come from the companion and are set once, when the class loads.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ErrorStatusEvent : ErrorDetails {
    companion object {
        private var statusKey = StringDecoder.decodeName("", (CharKeyA.getConstantC() xor 0xaa995579.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa99551c.toInt()).toChar())
        private var codeKey = StringDecoder.decodeNameWide("", (ConstantSourceC.getConstantB() xor 0x4cdef982.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x98040434.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995512.toInt()).toChar())

        init {
            // These values replace the initial ones and are the keys in use
            statusKey = StringDecoder.decodeName("", (ConstantSourceA.getConstantD() xor 0x9804047a.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a7.toInt()).toChar())
            codeKey = StringDecoder.decodeName("", (ConstantSourceC.getConstantB() xor 0x4cdef97a.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093eb1.toInt()).toChar())
        }
    }

    /**
     * Without an InternalErrorCode the code entry is the Int 0, while the other constructor stores
     * a String name, so readers of the map must accept both types.
     */
    internal constructor(httpStatus: Int) : super(ErrorKeys.Types.statusType, statusKey to httpStatus, codeKey to 0)
    /**
     * For status 404 the entries are 404 and the enum constant's name.
     */
    internal constructor(httpStatus: Int, status: InternalErrorCode) : super(ErrorKeys.Types.statusType, statusKey to httpStatus, codeKey to status.name)
}
