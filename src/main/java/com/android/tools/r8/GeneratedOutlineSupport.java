/*
 * Static helper returning first followed by second; a null argument appears as the text "null".
 */
package com.android.tools.r8;

/** The string-concatenation outline the shrinker extracted from the engine's code: joins its two parts. */
public final class GeneratedOutlineSupport {
    private GeneratedOutlineSupport() {
    }

    public static String outline0(String first, String second) {
        return first + second;
    }
}
