/*
 * Static checks that throw when a CommandResult is not a success, adding its status word to the
 * message in parentheses. checkSuccess and check throw SecureElementException, while checkResult
 * throws SeosException. A successful result returns normally.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.util.SeosException;

/** Turns an applet error status into an exception. */
public final class ResultChecker {
    /**
     * The private constructor means no instances; the class is used only through its static
     * methods.
     */
    private ResultChecker() {
    }

    public static void checkSuccess(CommandResult<?> result, String message) {
        if (!result.isSuccess()) {
            throw new SecureElementException(message + " (" + result.statusWord() + ")");
        }
    }

    public static void check(CommandResult<?> result, String message) {
        checkSuccess(result, message);
    }

    public static void checkResult(CommandResult<?> result, String message) {
        if (!result.isSuccess()) {
            throw new SeosException(message + " (" + result.statusWord() + ")");
        }
    }
}
