/*
 * Builds an exception-type event with two fields: the formatted throwable and the session's id.
 * Both field names come from the companion object and are decoded when the class loads.
 */
package app.reflect

class FailedStepEvent(
    sessionHandle: SessionHandle,
    throwable: Exception
) : SettingsBase(
    ErrorKeys.Type.exceptionKey,
    stackTraceKey to format(throwable),
    sessionIdKey to sessionHandle.getSessionId()
) {
    /**
     * The constructor arguments read these keys, and companion properties are initialised when the
     * class loads, before any instance is built.
     */
    companion object {
        // Both keys are overwritten in the init block below.
        private var stackTraceKey: String = StringDecoder.decodeName("", (StringKeyAa99.key() xor 0xaa99552b.toInt()).toChar(), (StringKey4cde.key() xor 0x4cdef9aa).toChar())
        private var sessionIdKey: String = StringDecoder.decodeName("", (StringKeyAa99.key() xor 0xaa9955b3.toInt()).toChar(), (StringKeyAa99.key() xor 0xaa995513.toInt()).toChar())

        /**
         * Initialisers and init blocks run in source order, so the constructor sees the values
         * assigned here.
         */
        init {
            stackTraceKey = StringDecoder.decodeName("", (StringKey9804.key() xor 0x9804045e.toInt()).toChar(), (StringKeyBa09.key() xor 0xba093eb1.toInt()).toChar())
            sessionIdKey = StringDecoder.decodeNameExtended("", (StringKey9804.key() xor 0x980404ad.toInt()).toChar(), (StringKeyAa99.key() xor 0xaa995517.toInt()).toChar(), (StringKeyAa99.key() xor 0xaa995515.toInt()).toChar())
        }
    }
}
