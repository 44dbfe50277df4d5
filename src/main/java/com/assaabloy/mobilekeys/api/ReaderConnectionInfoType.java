/*
 * Turns a connection's last status word into a coarse info value.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** Extra information about a reader connection, read from the last status word. */
public enum ReaderConnectionInfoType {
    INFO_NO_INFO,
    INFO_KEY_NOT_FOUND,
    INFO_ERROR;

    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        // A missing status word counts as no info, the same as NO_ERROR.
        if (statusWord == null || StatusWord.NO_ERROR.equals(statusWord)) {
            return INFO_NO_INFO;
        }
        // FILE_NOT_FOUND is read as the key being absent; every other word is a generic error.
        if (StatusWord.FILE_NOT_FOUND.equals(statusWord)) {
            return INFO_KEY_NOT_FOUND;
        }
        return INFO_ERROR;
    }
}
