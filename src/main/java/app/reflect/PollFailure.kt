/*
 * Builds poll-failure error details by handing the POLL_FAILURE code and three key-value pairs to
 * the ErrorDetails constructor. The pairs record the HTTP status, a status value and the poll
 * count. Their keys come from companion fields computed during class initialization, so every
 * instance uses the values the init block leaves behind.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class PollFailure : ErrorDetails {

    /**
     * When no status code is given, the status entry is the integer 0. The other constructor
     * stores the enum's name string instead, so the status value's type depends on which
     * constructor was used.
     */
    constructor(httpStatus: Int, pollCount: Int) : super(
        ErrorKeys.Code.POLL_FAILURE,
        httpStatusKey to httpStatus,
        statusKey to 0,
        pollCountKey to pollCount,
    )

    /**
     * The status is stored as status.name, for example a string such as the constant's declared
     * name, rather than as the enum object itself.
     */
    constructor(httpStatus: Int, status: InternalErrorCode, pollCount: Int) : super(
        ErrorKeys.Code.POLL_FAILURE,
        httpStatusKey to httpStatus,
        statusKey to status.name,
        pollCountKey to pollCount,
    )

    companion object {
        // Detail keys are decoded at class load; the init block replaces the first values
        private var httpStatusKey = StringDecoder.decodeText("", (ConstantSourceA.getConstantD() xor 0x98040479.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995512.toInt()).toChar())
        private var statusKey = StringDecoder.decode("", (ConstantSourceB.getConstantA() xor 0xba093e7b.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef963).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a2).toChar())
        private var pollCountKey = StringDecoder.decodeText("", (ConstantSourceB.getConstantA() xor 0xba093e7b.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404ca.toInt()).toChar())
        // Class initialization finishes before any constructor can read these keys, so instances
        // only ever see the values assigned here.
        init {
            httpStatusKey = StringDecoder.decode("", (CharKeyA.getConstantC() xor 0xaa995588.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093e7d.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995517.toInt()).toChar())
            statusKey = StringDecoder.decodeText("", (ConstantSourceC.getConstantB() xor 0x4cdef9fa).toChar(), (ConstantSourceA.getConstantD() xor 0x980404c9.toInt()).toChar())
            pollCountKey = StringDecoder.decode("", (CharKeyA.getConstantC() xor 0xaa9955ed.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9ca).toChar(), (CharKeyA.getConstantC() xor 0xaa995517.toInt()).toChar())
        }
    }
}
