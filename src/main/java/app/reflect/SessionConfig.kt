/*
 * Builds a key-name event with a single field, the key count, stored under a name that is decoded
 * when the class loads.
 */
package app.reflect

class SessionConfig(keyCount: Int) : SettingsBase(
    ErrorKeys.Type.keyName,
    settingName to keyCount
) {
    companion object {
        // Overwritten in the init block below; the second value is the one used.
        var settingName: String = StringDecoder.decodeName(
            "",
            (StringKeyAa99.key() xor 0xaa99557a.toInt()).toChar(),
            (StringKeyAa99.key() xor 0xaa995517.toInt()).toChar()
        )
            /**
             * The private setter lets only the companion reassign the name, while other code can
             * read it.
             */
            private set

        init {
            settingName = StringDecoder.decodeName(
                "",
                (StringKeyAa99.key() xor 0xaa995597.toInt()).toChar(),
                (StringKeyBa09.key() xor 0xba093eb1.toInt()).toChar()
            )
        }
    }
}
