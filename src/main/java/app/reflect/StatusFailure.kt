/*
 * Builds status-failure error details: the STATUS_FAILURE code plus an HTTP status pair and a
 * status pair, passed to ErrorDetails. Both keys are companion fields set during class
 * initialization and then shared by all instances.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class StatusFailure : ErrorDetails {

    /**
     * Without a status code the status entry is the integer 0. With one, it is the enum name
     * string, so consumers may see either type under the same key.
     */
    constructor(httpStatus: Int) : super(
        ErrorKeys.Code.STATUS_FAILURE,
        httpStatusKey to httpStatus,
        statusKey to 0,
    )

    constructor(httpStatus: Int, status: InternalErrorCode) : super(
        ErrorKeys.Code.STATUS_FAILURE,
        httpStatusKey to httpStatus,
        statusKey to status.name
    )

    companion object {
        // Detail keys are decoded at class load; the init block replaces the first values
        private var httpStatusKey = StringDecoder.decodeText("", (CharKeyA.getConstantC() xor 0xaa9955fd.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995515.toInt()).toChar())
        private var statusKey = StringDecoder.decode("", (ConstantSourceB.getConstantA() xor 0xba093e2d.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093e33.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404cc.toInt()).toChar())
        // These assignments replace the property values before any constructor runs, because
        // constructing an instance first completes class initialization.
        init {
            httpStatusKey = StringDecoder.decode("", (ConstantSourceB.getConstantA() xor 0xba093ed3.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x9804041b.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995517.toInt()).toChar())
            statusKey = StringDecoder.decode("", (ConstantSourceC.getConstantB() xor 0x4cdef9c2).toChar(), (ConstantSourceA.getConstantD() xor 0x980404c6.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995511.toInt()).toChar())
        }
    }
}
