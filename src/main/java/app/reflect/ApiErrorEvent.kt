/*
 * Builds an error-details record of the API error type from an optional ApiException and sequence
 * number. It passes a message entry and an error-code entry to the ErrorDetails constructor. The
 * three map keys live in the companion and are set once, when the class loads, before any
 * constructor reads them. getDefaults adds a count of one to each record.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

internal class ApiErrorEvent : ErrorDetails {

    /**
     * Passes a null sequence, so the message holds only the formatted exception, or is empty when
     * the exception is null too.
     */
    internal constructor(exception: ApiException?) : this(exception, null)
    /**
     * For sequence 7 the message is a decoded prefix, then 7, then a decoded suffix, then
     * format(exception). A null sequence drops the first three parts, and a null exception gives
     * an empty tail and an empty error code.
     */
    internal constructor(exception: ApiException?, sequence: Int?) : super(ErrorKeys.Types.apiErrorType, ApiErrorEvent.messageKey to ((sequence?.let { StringDecoder.decodeNameWide("", (ConstantSourceA.getConstantD() xor 0x980404a0.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x98040465.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995510.toInt()).toChar()) + it + StringDecoder.decodeName("", (ConstantSourceB.getConstantA() xor 0xba093e51.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995511.toInt()).toChar())} ?: "")) + (exception?.let { format(it) } ?: ""), ApiErrorEvent.errorCodeKey to (exception?.errorCode?.name ?: ""))

    /**
     * singletonMap is immutable, so callers cannot add to these defaults.
     */
    override fun getDefaults(): Map<String, Number> = Collections.singletonMap(ApiErrorEvent.countKey, 1)
    companion object {
        private var errorCodeKey = StringDecoder.decodeName("", (ConstantSourceA.getConstantD() xor 0x980404d8.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404cf.toInt()).toChar())
        private var messageKey = StringDecoder.decodeName("", (ConstantSourceB.getConstantA() xor 0xba093e5e.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093eb9.toInt()).toChar())
        private var countKey = StringDecoder.decodeName("", (ConstantSourceA.getConstantD() xor 0x980404bb.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa99551d.toInt()).toChar())

        init {
            // These values replace the initial ones and are the keys in use
            errorCodeKey = StringDecoder.decodeNameWide("", (ConstantSourceA.getConstantD() xor 0x980404b6.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa9955f7.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995510.toInt()).toChar())
            messageKey = StringDecoder.decodeName("", (ConstantSourceA.getConstantD() xor 0x98040440.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995512.toInt()).toChar())
            countKey = StringDecoder.decodeName("", (CharKeyA.getConstantC() xor 0xaa99551d.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995515.toInt()).toChar())
        }
    }
}
