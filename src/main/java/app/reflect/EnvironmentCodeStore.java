/*
 * Keeps the last int code given to saveCodeIfChanged in SharedPreferences, stored as a string made
 * from a fixed prefix plus the number. This lets callers tell whether a code differs from the one
 * saved before.
 */
package app.reflect;

import android.content.SharedPreferences;

public class EnvironmentCodeStore {
    private static final String PREF_KEY = StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef97d), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a0));
    private final String prefix;
    private final SharedPreferences preferences;

    public EnvironmentCodeStore(String str, SharedPreferences sharedPreferences) {
        this.prefix = str;
        this.preferences = sharedPreferences;
    }

    /**
     * For example, prefix "env" with 2 gives "env2", so the result always ends in at least one
     * digit.
     */
    private String buildKey(int i10) {
        return this.prefix + "" + i10;
    }

    // Stores the prefixed code and reports whether it differed from the stored value.
    public boolean saveCodeIfChanged(int i10) {
        // A missing entry reads as "", which can never equal a built key, because the key always
        // contains digits.
        String string = this.preferences.getString(StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x98040428), (char) (ConstantSourceA.getConstantD() ^ 0x980404c9)), "");
        String buildKey = buildKey(i10);
        if (string.equals(buildKey)) {
            return false;
        }
        // commit() writes synchronously, so the new value is stored before true is returned.
        this.preferences.edit().putString(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantA() ^ 0xba093ee3), (char) (ConstantSourceB.getConstantA() ^ 0xba093ebf)), buildKey).commit();
        return true;
    }
}
