/*
 * Bundles a status word with the parsed response, which may be null.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

/** The outcome of one command: the status word and the parsed response, if any. */
public class CommandResult<T> {
    private final StatusWord statusWord;
    private final T responseData;

    public CommandResult(StatusWord statusWord, T responseData) {
        this.statusWord = statusWord;
        this.responseData = responseData;
    }

    public StatusWord statusWord() {
        return statusWord;
    }

    public boolean isSuccess() {
        // Success means exactly 9000; a 61xx word such as BYTES_REMAINING counts as failure here.
        return StatusWord.NO_ERROR.equals(statusWord);
    }

    public T responseData() {
        return responseData;
    }

    public boolean hasResponseData() {
        // False both when a parser returned null, as GET DATA does for an empty response, and for
        // Void commands such as ENABLE/DISABLE ADF.
        return responseData != null;
    }
}
