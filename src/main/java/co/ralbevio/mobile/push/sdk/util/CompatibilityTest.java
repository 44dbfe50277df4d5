/*
 * Runs a compatibility check chosen by class name. runTest(Context, String) loads the class
 * reflectively, creates it with its no-argument constructor and calls its runTest(Context). Any
 * Throwable becomes a failed Result that uses the class name as its message.
 */
package co.ralbevio.mobile.push.sdk.util;

import android.content.Context;

public abstract class CompatibilityTest {

    public static Result runTest(Context context, String testClass) {

        try {
            // The cast is unchecked. A class that is not a CompatibilityTest fails at the
            // assignment below with ClassCastException, which is caught and turned into a failed
            // Result.
            Class<CompatibilityTest> clazz = (Class<CompatibilityTest>) Class.forName(testClass);
            CompatibilityTest test = clazz.newInstance();
            return test.runTest(context);

        } catch (Throwable ex) {
            return new Result(false, testClass, ex);
        }
    }

    public abstract Result runTest(Context context);

    /**
     * Immutable outcome holding a passed flag, a message and an error, which may be null.
     */
    public static class Result {
        private final boolean passed;
        private final String message;
        private final Throwable error;

        public Result(boolean passed, String message, Throwable error) {
            this.passed = passed;
            this.message = message;
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public boolean isPassed() {
            return passed;
        }
    }
}
