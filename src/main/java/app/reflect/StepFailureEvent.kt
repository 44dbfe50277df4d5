/*
 * Builds a step-type event that records the finished steps and the failed step. Its two field
 * names are decoded again on every construction.
 */
package app.reflect

class StepFailureEvent(
    finishedSteps: List<String>,
    failedStep: String
) : SettingsBase(
    ErrorKeys.Type.stepKey,
    StringDecoder.decodeNameExtended("", (StringKey9804.key() xor 0x9804040a.toInt()).toChar(), (StringKey9804.key() xor 0x98040487.toInt()).toChar(), (0xba093ebf.toInt() xor StringKeyBa09.key()).toChar()) to finishedSteps,
    StringDecoder.decodeNameExtended("", (StringKeyBa09.key() xor 0xba093ed3.toInt()).toChar(), (StringKey9804.key() xor 0x98040456.toInt()).toChar(), (StringKey4cde.key() xor 0x4cdef9a1).toChar()) to failedStep
) {
    companion object {
        /**
         * Exposed to Java as a static field. It is decoded separately from the two field names the
         * constructor uses.
         */
        @JvmField
        val stepName: String = StringDecoder.decodeNameExtended("", (StringKey4cde.key() xor 0x4cdef9a8).toChar(), (StringKeyAa99.key() xor 0xaa995576.toInt()).toChar(), (StringKey9804.key() xor 0x980404cb.toInt()).toChar())
    }
}
