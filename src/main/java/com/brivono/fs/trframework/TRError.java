/*
 * Carries a framework error as its kind, a numeric code that may differ from the kind's own code,
 * and a text, and can be passed as a Parcelable. The factories build the text from a method,
 * parameter or input name plus a message, or from the kind's name.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/** An error of the framework: its kind, numeric code and a description. */
public class TRError implements Parcelable {
    private final TRFrameworkError errorCode;
    private final int code;
    private final String description;

    TRError(TRFrameworkError errorCode, int code, String description) {
        this.errorCode = errorCode;
        this.code = code;
        this.description = description;
    }

    TRError(TRFrameworkError errorCode, String description) {
        // Uses the kind's own code, so code and kind agree.
        this(errorCode, errorCode.code, description);
    }

    static TRError invalidOperation(String method, String message) {
        return new TRError(TRFrameworkError.TRFrameworkErrorInvalidOperation, method + ": " + message);
    }

    static TRError invalidParameter(String parameter, String message) {
        return new TRError(TRFrameworkError.TRFrameworkErrorInvalidParameter, parameter + ": " + message);
    }

    static TRError invalidInput(String input, String message) {
        return new TRError(TRFrameworkError.TRFrameworkErrorInvalidInput, input + ": " + message);
    }

    static TRError fromCode(int code) {
        TRFrameworkError kind = TRFrameworkError.fromCode(code);
        // An unknown code keeps its number, while the kind is whatever fromCode maps it to.
        return new TRError(kind, code, kind.name());
    }

    /** A session that failed with a code the framework does not know is a connection failure. */
    static TRError forSessionFailure(int code) {
        TRFrameworkError kind = TRFrameworkError.fromCode(code);
        // For example, a code 9999 that fromCode maps to Undefined becomes a connection failure
        // with the text "Session failed (9999)".
        if (kind == TRFrameworkError.TRFrameworkErrorUndefined) kind = TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure;
        return new TRError(kind, code, String.format(Locale.US, "Session failed (%d)", code));
    }

    public TRFrameworkError getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s (%d): %s", errorCode.name(), code, description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The kind is written by enum name and read back with valueOf. Renaming a constant stops a
        // parcel written under the old name from being read.
        dest.writeString(errorCode.name());
        dest.writeInt(code);
        dest.writeString(description);
    }

    public static final Creator<TRError> CREATOR = new Creator<TRError>() {
        @Override
        public TRError createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads run in the order writeToParcel
            // wrote them: name, code, description.
            return new TRError(TRFrameworkError.valueOf(source.readString()), source.readInt(), source.readString());
        }

        @Override
        public TRError[] newArray(int size) {
            return new TRError[size];
        }
    };
}
