/*
 * Checks invitation code text against a fixed pattern and reads the environment number from its
 * first character.
 */
package com.assaabloy.mobilekeys.common.invitation;

import java.util.regex.Pattern;

/**
 * Invitation codes of this project: four groups of four upper-case letters or digits joined by '-'.
 * The first character is a hex digit naming the environment (0-15).
 */
public final class InvitationCode {
    /**
     * Only upper case passes, so a lower-case code fails validation instead of being converted.
     */
    private static final Pattern FORMAT = Pattern.compile("[0-9A-F][0-9A-Z]{3}(-[0-9A-Z]{4}){3}");

    private InvitationCode() {
    }

    public static boolean validateCodeFormat(String code) {
        return code != null && FORMAT.matcher(code).matches();
    }

    public static int environmentFromCode(String code) {
        if (!validateCodeFormat(code)) {
            throw new IllegalArgumentException("Malformed invitation code");
        }
        // A code starting with 'C' gives 12, one starting with '5' gives 5.
        return Character.digit(code.charAt(0), 16);
    }
}
