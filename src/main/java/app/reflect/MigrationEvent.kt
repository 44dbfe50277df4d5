/*
 * Stores the given list of performed migrations, as is, as the single entry of a migration-type
 * error-details record.
 */
package app.reflect

internal class MigrationEvent(performedMigrations: List<String>) : ErrorDetails(ErrorKeys.Types.migrationType, StringDecoder.decodeName("", (ConstantSourceC.getConstantB() xor 0x4cdef956.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a7.toInt()).toChar()) to performedMigrations) {
    companion object {
        /**
         * JvmField lets Java read NAME as a plain static field.
         */
        @JvmField
        val NAME = StringDecoder.decodeName("", (ConstantSourceC.getConstantB() xor 0x4cdef97d.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa99551c.toInt()).toChar())
    }
}
