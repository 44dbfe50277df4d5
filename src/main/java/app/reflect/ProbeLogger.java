/*
 * Writes Android log lines at debug, info, warn and error level, prefixes the instance-method
 * lines with a per-instance text, measures time between startTimer and logElapsed, and turns
 * strings into CRC32 hex. Around each of these actions, the shared static fields state, unit,
 * divisor and marker are fed into arithmetic tests such as (unit + state) * state % divisor.
 * Depending on the result, those fields are reassigned from literals or from Integer values
 * returned by public no-argument methods looked up with Class.forName and getMethod. The class and
 * method names for those lookups, and every log tag and separator, come from StringDecoder calls
 * on characters XORed out of the ConstantSource getters. Exceptions thrown inside reflected
 * targets are unwrapped, and the methods that catch Throwable pass it on through rethrowUnchecked
 * without wrapping. An instance needs startTimer before logElapsed for a real duration, and create
 * also runs a reflectively chosen instance method on the new object.
 */
package app.reflect;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

/**
 * Instances carry only a prefix and a start time, while state, unit, divisor and marker are static
 * and shared by every instance and every static call. The order of calls across the whole process
 * therefore decides which branches each method takes.
 */
public class ProbeLogger {
    /**
     * Modulus of the tests that use divisor. With this value and unit 1, (unit + state) * state %
     * divisor is 0 for any int state, because state * (state + 1) is a product of consecutive
     * integers and stays even after int overflow.
     */
    public static int divisor = 2;
    /**
     * Set to 1 in the static initializer before any test reads it. It is added to state in most
     * tests, and to reflectively returned values in create and logElapsed.
     */
    public static int unit;
    /**
     * Rewritten by many branches, either from literals such as 35, 32 or 93 or from a reflectively
     * returned Integer. Unboxing a null return into this field throws NullPointerException.
     */
    public static int state;
    /**
     * Holds 0 until some branch assigns it. Several tests compare a remainder against it, so with
     * divisor 2 and unit 1 those branches are taken exactly when marker is non-zero.
     */
    public static int marker;
    /**
     * Final, so its single assignment must happen at the end of the static initializer, which
     * joins a character taken before the tests with one computed after them.
     */
    private static final String logTag;
    /**
     * Wall-clock milliseconds written by startTimer. Java leaves it at 0 until then, so a
     * logElapsed call before startTimer reports the milliseconds since the epoch.
     */
    private long startTime;
    /**
     * Put in front of each line the instance methods write. A null prefix comes out as the text
     * null, both through StringBuilder.append and through string concatenation.
     */
    private final String prefix;

    static {
        // Any Throwable from the block below leaves through rethrowUnchecked. A throwable that is
        // not an Error makes the JVM wrap it in ExceptionInInitializerError, and later uses of the
        // class then fail with NoClassDefFoundError.
        try {
            // Start values must be in place before the first test. Every later method reads state
            // and unit as earlier calls left them.
            state = 35;
            unit = 1;
            int current = state;
            // Worked value: (1 + 35) * 35 % 2 = 1260 % 2 = 0. The branch below is therefore taken
            // only when the reflected method returns something other than 0.
            int expected = (unit + current) * current % divisor;
            // Looks up a public method with no parameters by class and method names computed
            // through StringDecoder. Class.forName also initializes the named class, and a missing
            // class or method throws here.
            Method markerSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ed8),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404cc)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404e2),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995513)));
            Object markerValue;
            try {
                // A null receiver works only for static methods. Exceptions thrown by the target
                // arrive wrapped in InvocationTargetException.
                markerValue = markerSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwrapping hands the target's own exception on instead of the reflective
                // wrapper.
                throw e.getCause();
            }
            // The result must be an Integer. Any other type throws ClassCastException, and null
            // throws NullPointerException during unboxing.
            if (expected != ((Integer) markerValue).intValue()) {
                // A second lookup of the same shape supplies the new state, while marker takes the
                // literal 23 below.
                Method stateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093ee4),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a0)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99554a),
                        (char) (ConstantSourceA.getConstantD() ^ 0x9804049f),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995516)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                marker = 23;
            }
            // The char cast keeps only the low 16 bits of the XOR. The character is computed here
            // but only joined into logTag at the very end.
            char tagFirst = (char) (ConstantSourceA.getConstantD() ^ 0x98040433);
            int tagKey = ConstantSourceA.getConstantD();
            // Reads state again, so this test sees any value the branch above stored.
            int latest = state;
            int step = unit;
            // With unit 1 and divisor 2 this remainder is 0 for every int state, so the block runs
            // only under other unit or divisor values.
            if ((latest + step) * latest % divisor != 0) {
                // The product is computed before the reflected call, so the later comparison uses
                // the state seen at this point.
                int product = (step + latest) * latest;
                Method checkSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e76),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995511)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995572),
                        (char) (0x980404cc ^ ConstantSourceA.getConstantD())));
                Object checkValue;
                try {
                    checkValue = checkSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The reflected value acts as the modulus here, so a zero return throws
                // ArithmeticException, which leaves through the outer catch.
                if (product % ((Integer) checkValue).intValue() != marker) {
                    Method stateSource = Class.forName(StringDecoder.decodeTriple("",
                            (char) (ConstantSourceC.getConstantB() ^ 0xaa99553a),
                            (char) (ConstantSourceA.getConstantD() ^ 0x980404d3),
                            (char) (ConstantSourceD.getConstantC() ^ 0xba093eb9)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (ConstantSourceA.getConstantD() ^ 0x980404bf),
                            (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9ab)));
                    Object stateValue;
                    try {
                        stateValue = stateSource.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    state = (Integer) stateValue;
                    marker = 31;
                }
                // These literals overwrite whatever the nested branch assigned, so after this
                // block state is 78 and marker is 43.
                state = 78;
                marker = 43;
            }
            // If anything above throws, this line is not reached and class initialization fails
            // instead.
            logTag = StringDecoder.decodePair("", tagFirst,
                    (char) (tagKey ^ 0x980404cb));
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Stores the prefix only. startTime stays 0, and none of the static tests run here, unlike in
     * create.
     */
    public ProbeLogger(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Constant accessor with no side effects and no reads of shared state.
     */
    public static int zero() {
        return 0;
    }

    /**
     * Constant accessor, shaped like zero.
     */
    public static int two() {
        return 2;
    }

    /**
     * Constant accessor, shaped like zero.
     */
    public static int sixtyNine() {
        return 69;
    }

    /**
     * Constant accessor, shaped like zero.
     */
    public static int one() {
        return 1;
    }

    /**
     * Writes the message at debug level with no prefix. The message is logged only after every
     * test and lookup above the Log.d call completes.
     */
    public static void logDebug(String message) {
        try {
            int current = state;
            // Captured from state at entry, so expected below reflects that value even if the
            // first branch replaces state.
            int product = (unit + current) * current;
            Method checkSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e0d),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404c0)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ed5),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995517)));
            Object checkValue;
            try {
                checkValue = checkSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // A reflected value takes the place of unit in the sum, giving current * (value +
            // current) % divisor.
            if (current * (((Integer) checkValue).intValue() + current) % divisor != 0) {
                Method stateSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093ee3),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995599),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a4)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa9955d2),
                        (char) (ConstantSourceA.getConstantD() ^ 0x9804040f),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a6)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                marker = 19;
            }
            // Example at state 35 and unit 1: product is 1260, so expected is 0 with divisor 2.
            int expected = product % divisor;
            Method markerSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef910),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9aa)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef96b),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e9f),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995512)));
            Object markerValue;
            try {
                markerValue = markerSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (expected != ((Integer) markerValue).intValue()) {
                // The nested block reads state afresh, so its product reflects any replacement
                // made by the first branch.
                int inner = state;
                int innerProduct = (unit + inner) * inner;
                Method innerCheckSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef95c),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99551c)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa9955cf),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef94c),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995514)));
                Object innerCheckValue;
                try {
                    innerCheckValue = innerCheckSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // A zero from innerCheckValue throws ArithmeticException here.
                if (innerProduct % ((Integer) innerCheckValue).intValue() != marker) {
                    Method innerStateSource = Class.forName(StringDecoder.decodePair("",
                            (char) (ConstantSourceA.getConstantD() ^ 0x9804042a),
                            (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a2)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (ConstantSourceC.getConstantB() ^ 0xaa9955c8),
                            (char) (0x4cdef9a4 ^ ConstantSourceB.getConstantA())));
                    Object innerStateValue;
                    try {
                        innerStateValue = innerStateSource.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // State and marker both come from reflected calls in this branch, unlike the
                    // literal-marker branches elsewhere.
                    state = (Integer) innerStateValue;
                    Method innerMarkerSource = Class.forName(StringDecoder.decodeTriple("",
                            (char) (ConstantSourceD.getConstantC() ^ 0xba093ee5),
                            (char) (ConstantSourceC.getConstantB() ^ 0xaa995599),
                            (char) (ConstantSourceA.getConstantD() ^ 0x980404c8)))
                            .getMethod(StringDecoder.decodeTriple("",
                            (char) (ConstantSourceB.getConstantA() ^ 0x4cdef93e),
                            (char) (ConstantSourceA.getConstantD() ^ 0x9804043d),
                            (char) (ConstantSourceA.getConstantD() ^ 0x980404ca)));
                    Object innerMarkerValue;
                    try {
                        innerMarkerValue = innerMarkerSource.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    marker = (Integer) innerMarkerValue;
                }
                // These two calls run whenever the outer branch is taken, so their results replace
                // any state and marker set by the inner branch.
                Method nextStateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa9955c0),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cb)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99552e),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a1)));
                Object nextStateValue;
                try {
                    nextStateValue = nextStateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) nextStateValue;
                Method nextMarkerSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x9804045e),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995512)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e0c),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef977),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cc)));
                Object nextMarkerValue;
                try {
                    nextMarkerValue = nextMarkerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) nextMarkerValue;
            }
            // Logging comes last, so a failure in any lookup or invocation above means nothing is
            // written.
            Log.d(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9c6),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9aa)), message);
        } catch (Throwable t) {
            // The throwable, checked or not, reaches the caller unchanged even though the method
            // declares no throws clause.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Writes the message at info level, with a tag joined from three characters computed at
     * different points in the method.
     */
    public static void logInfo(String message) {
        try {
            // Read once here and later XORed to form the first tag character.
            int tagKey = ConstantSourceA.getConstantD();
            int current = state;
            // With unit 1 and divisor 2 the left side is 0, so this reset is chosen whenever
            // marker is non-zero.
            if ((unit + current) * current % divisor != marker) {
                Method stateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x9804047a),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995510)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404fb),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995554),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a4)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                Method markerSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99557c),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995540),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995515)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e4f),
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093ebd)));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
            // The cast to char keeps the low 16 bits of the XOR with the key read at method entry.
            char tagFirst = (char) (tagKey ^ 0x980404b7);
            int secondKey = ConstantSourceB.getConstantA();
            // step and modulus are copied from the fields here and reused by both tests below.
            int latest = state;
            int step = unit;
            int modulus = divisor;
            // Falls back to 32 and 8 on an odd remainder. With modulus 2, 32 * 33 = 1056 then
            // gives 0 at the next test.
            if (latest * (latest + step) % modulus != 0) {
                state = 32;
                marker = 8;
            }
            // Kept as int and cast to char only when passed to decodeTriple.
            int tagSecond = secondKey ^ 0x4cdef95b;
            int updated = state;
            // Uses the step and modulus copied earlier, not the fields, so this test ignores any
            // later change to unit or divisor.
            if (updated * (step + updated) % modulus != 0) {
                Method stateSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040478),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef910),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995517)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef97c),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995511)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                Method markerSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cb),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404c0)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99550e),
                        (char) (0x4cdef9a4 ^ ConstantSourceB.getConstantA())));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
            // Joins tagFirst, tagSecond and a third character into the tag.
            Log.i(StringDecoder.decodeTriple("", tagFirst, (char) tagSecond,
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995510)), message);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Writes the message at warn level, then keeps running tests after the log call. A failure in
     * those tests reaches the caller after the line is already written.
     */
    public static void logWarn(String message) {
        try {
            int current = state;
            // The same parity test as in the other methods, with the factors in the other order.
            if (current * (unit + current) % divisor != 0) {
                Method stateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e31),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a3)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa9955b2),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef958),
                        (char) (0x4cdef9a3 ^ ConstantSourceB.getConstantA())));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                Method markerSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef945),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cc)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa9955f9),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99551c)));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
            // Read here and used only when building the tag at Log.w.
            int tagKey = ConstantSourceC.getConstantB();
            int latest = state;
            Method checkSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef99f),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995513)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9df),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a0)));
            Object checkValue;
            try {
                checkValue = checkSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // As in logDebug, a reflected value takes the place of unit in the sum.
            if (latest * (((Integer) checkValue).intValue() + latest) % divisor != 0) {
                Method stateSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9b1),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef933),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a5)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9f8),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a4)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                marker = 17;
            }
            // Log.w sits between the test blocks, so the line is written before the tests that
            // follow.
            Log.w(StringDecoder.decodePair("", (char) (tagKey ^ 0xaa995596),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99551d)), message);
            // afterLog holds state from this point, while the product below also multiplies by
            // state read once more after the reflected step call.
            int afterLog = state;
            Method stepSource = Class.forName(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99558c),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093eec),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995511)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef943),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef948),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a2)));
            Object stepValue;
            try {
                stepValue = stepSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Computes (afterLog + step) * state % divisor and compares it against marker.
            if ((afterLog + ((Integer) stepValue).intValue()) * state % divisor != marker) {
                Method stateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x9804046f),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cd)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995527),
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e4d),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cb)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                Method markerSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040499),
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093ebf)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e91),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404c8)));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Computes a CRC32 checksum of {@code input} bytes and returns it as
     * lowercase hexadecimal.
     */
    public static String checksum(String input) {
        try {
            // A fresh CRC32 for each call keeps results independent between calls.
            CRC32 crc = new CRC32();
            int current = state;
            int step = unit;
            // The product keeps the state from method entry for the second test below, so that
            // test ignores the reset made by the first branch.
            int product = (current + step) * current;
            int modulus = divisor;
            // At state 35 and unit 1, (1 + 35) * 35 % 2 = 0, so this branch is chosen only when
            // marker is non-zero.
            if ((step + current) * current % modulus != marker) {
                Method stateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef98e),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9ab)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e66),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef97a),
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093eba)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                marker = 84;
            }
            // Tests the saved product, not the current state.
            if (product % modulus != 0) {
                state = 52;
                Method markerSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef955),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a5)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99551a),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cb)));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
            // getBytes uses the platform default charset, so the checksum depends on it. A null
            // input throws NullPointerException here, which is rethrown unchanged.
            crc.update(input.getBytes());
            // getValue holds the unsigned 32-bit CRC in a long. The int cast plus toHexString
            // gives unpadded lowercase hex: 0x0000abcd becomes abcd, and 0xffffffff becomes
            // ffffffff.
            return Integer.toHexString((int) crc.getValue());
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * This static logger has no catch-all, so it declares throws Throwable, and callers must catch
     * or declare Throwable.
     */
    public static void logError(String message) throws Throwable {
        // State is captured once here, and the first test uses this copy even after the reflected
        // call returns.
        int current = state;
        Method checkSource = Class.forName(StringDecoder.decodePair("",
                (char) (ConstantSourceD.getConstantC() ^ 0xba093e9d),
                (char) (ConstantSourceC.getConstantB() ^ 0xaa995513)))
                .getMethod(StringDecoder.decodePair("",
                (char) (ConstantSourceA.getConstantD() ^ 0x980404df),
                (char) (ConstantSourceC.getConstantB() ^ 0xaa995515)));
        Object checkValue;
        try {
            checkValue = checkSource.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The reflected value replaces unit in the sum, as in logDebug.
        if (current * (((Integer) checkValue).intValue() + current) % divisor != 0) {
            Method stateSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ece),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404c9)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x9804046e),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404ca)));
            Object stateValue;
            try {
                stateValue = stateSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            state = (Integer) stateValue;
            Method markerSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404f2),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ebe)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99555c),
                    (char) (ConstantSourceA.getConstantD() ^ 0x9804048a),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995511)));
            Object markerValue;
            try {
                markerValue = markerSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            marker = (Integer) markerValue;
        }
        // The first tag character is fixed before the tests, and the remaining two are computed
        // only at Log.e.
        char tagFirst = (char) (ConstantSourceC.getConstantB() ^ 0xaa9955f3);
        int tagKey = ConstantSourceC.getConstantB();
        int latest = state;
        int step = unit;
        int modulus = divisor;
        // The nested test repeats the same remainder against marker. The outer test has already
        // required that remainder to be non-zero.
        if ((latest + step) * latest % modulus != 0) {
            if ((step + latest) * latest % modulus != marker) {
                Method stateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x9804042d),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9aa)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040440),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404c8)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                Method markerSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093ed5),
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040486),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404ce)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040480),
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e6d),
                        (char) (0xaa995513 ^ ConstantSourceC.getConstantB())));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
            // Runs whenever the outer branch is taken, after the optional inner reset, so these
            // values win.
            Method nextStateSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995530),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a2)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e66),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef95d),
                    (char) (0x980404c8 ^ ConstantSourceA.getConstantD())));
            Object nextStateValue;
            try {
                nextStateValue = nextStateSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            state = (Integer) nextStateValue;
            Method nextMarkerSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404e7),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995514)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99559d),
                    (char) (0xaa995515 ^ ConstantSourceC.getConstantB())));
            Object nextMarkerValue;
            try {
                nextMarkerValue = nextMarkerSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            marker = (Integer) nextMarkerValue;
        }
        // The error line is written after every test, so a failure above means no output.
        Log.e(StringDecoder.decodeTriple("", tagFirst, (char) (tagKey ^ 0xaa9955cf),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093ebc)), message);
    }

    /**
     * Creates an instance bound to {@code prefix} and runs a reflectively
     * resolved no-argument method on it before returning it.
     */
    public static ProbeLogger create(String prefix) {
        try {
            // Built before the tests but returned only after the reflected initializer call
            // succeeds.
            ProbeLogger logger = new ProbeLogger(prefix);
            int current = state;
            // sum and current capture state at entry for product further down.
            int sum = unit + current;
            Method checkSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9f4),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a4)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995516),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995515)));
            Object checkValue;
            try {
                checkValue = checkSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Adds unit to a reflected value instead of to state.
            int checkSum = ((Integer) checkValue).intValue() + unit;
            Method factorSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9ec),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ebb)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404e8),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e0e),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404ce)));
            Object factorValue;
            try {
                factorValue = factorSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Computes checkSum * factor % divisor and compares it against marker. When they
            // differ, state is replaced and marker becomes 7.
            if (checkSum * ((Integer) factorValue).intValue() % divisor != marker) {
                Method stateSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040458),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404c4),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404c9)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995556),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cc)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                marker = 7;
            }
            // Uses the state from method entry. At state 35, product is 36 * 35 = 1260, which
            // leaves remainder 0 with modulus 2.
            int product = sum * current;
            int modulus = divisor;
            int latest = state;
            if (latest * (unit + latest) % modulus != 0) {
                Method stateSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040479),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99559d),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a7)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef960),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995511)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                marker = 7;
            }
            // When that remainder differs from marker, state and marker become 9 and 71.
            if (product % modulus != marker) {
                state = 9;
                marker = 71;
            }
            // The target must be a public no-argument instance method of the named class, and
            // logger must be an instance of that class, or invoke throws IllegalArgumentException.
            Method initializer = Class.forName(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9fc),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99555d),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995510)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef970),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093eb8)));
            try {
                // The call's return value is ignored, and the logger is handed back only if the
                // call completes normally.
                initializer.invoke(logger, new Object[0]);
                return logger;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Writes prefix, a separator and the message at error level, wrapped in the same tests as the
     * static loggers.
     */
    public void reportError(String message) {
        try {
            // Tag characters are computed first and joined into the tag only after the first test.
            char tagFirst = (char) (ConstantSourceD.getConstantC() ^ 0xba093e65);
            char tagSecond = (char) (ConstantSourceA.getConstantD() ^ 0x980404cf);
            int current = state;
            // Example at state 35 and unit 1: product is 1260. The reflected value is the modulus,
            // so a zero return throws ArithmeticException.
            int product = (unit + current) * current;
            Method checkSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x98040452),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9aa)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ef0),
                    (char) (ConstantSourceA.getConstantD() ^ 0x9804048c),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404cd)));
            Object checkValue;
            try {
                checkValue = checkSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (product % ((Integer) checkValue).intValue() != marker) {
                // State becomes the literal 93, and only marker comes from a reflected call.
                state = 93;
                Method markerSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040405),
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9ab)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404de),
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093ebe),
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093eb9)));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
            String tag = StringDecoder.decodePair("", tagFirst, tagSecond);
            // The builder stays empty until the prefix is appended below, so the tests cannot
            // change the text.
            StringBuilder builder = new StringBuilder();
            int latest = state;
            if (latest * (unit + latest) % divisor != 0) {
                Method stateSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404e5),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995515)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef918),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404c0)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                marker = 64;
            }
            // Appends prefix, a separator from StringDecoder, then the message, in that order.
            StringBuilder line = builder.append(prefix)
                    .append(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995502),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99551d))).append(message);
            int updated = state;
            // A reset after the line is built does not change the text already assembled.
            if (updated * (unit + updated) % divisor != 0) {
                state = 13;
                marker = 23;
            }
            Log.e(tag, line.toString());
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Writes prefix, a separator and the message at warn level.
     */
    public void reportWarn(String message) {
        try {
            try {
                // throw null raises NullPointerException, which the catch below takes, so the
                // whole logging body runs inside that handler and returns from there.
                throw null;
            } catch (Exception ignored) {
                // Set to 93 before the test. With unit 1 and divisor 2, 94 * 93 = 8742 leaves
                // remainder 0, so the branch below is skipped under those values.
                state = 93;
                int tagFirst = ConstantSourceA.getConstantD() ^ 0x980404a0;
                int current = state;
                if (current * (unit + current) % divisor != 0) {
                    state = 10;
                    Method markerSource = Class.forName(StringDecoder.decodePair("",
                            (char) (ConstantSourceA.getConstantD() ^ 0x980404f6),
                            (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a1)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (ConstantSourceA.getConstantD() ^ 0x9804041c),
                            (char) (ConstantSourceD.getConstantC() ^ 0xba093eb0)));
                    Object markerValue;
                    try {
                        markerValue = markerSource.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    marker = (Integer) markerValue;
                }
                String tag = StringDecoder.decodePair("", (char) tagFirst,
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a2));
                // The prefix is appended before the next test, so later state changes do not
                // affect the text.
                StringBuilder builder = new StringBuilder().append(prefix);
                int latest = state;
                // The remainder is compared against marker, which the branch above may have just
                // replaced.
                if ((unit + latest) * latest % divisor != marker) {
                    Method stateSource = Class.forName(StringDecoder.decodePair("",
                            (char) (ConstantSourceC.getConstantB() ^ 0xaa9955e1),
                            (char) (ConstantSourceD.getConstantC() ^ 0xba093ebe)))
                            .getMethod(StringDecoder.decodeTriple("",
                            (char) (ConstantSourceA.getConstantD() ^ 0x98040494),
                            (char) (ConstantSourceC.getConstantB() ^ 0xaa99556c),
                            (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a0)));
                    Object stateValue;
                    try {
                        stateValue = stateSource.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    state = (Integer) stateValue;
                    marker = 10;
                }
                // The logged line is prefix, a StringDecoder separator and the message.
                Log.w(tag,
                        builder.append(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040418),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995512))).append(message)
                        .toString());
                return;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Declares throws Throwable instead of catching, so reflective failures reach the caller as
     * they are, including checked ones.
     */
    public void reportDebug(String message) throws Throwable {
        String tag = StringDecoder.decodePair("",
                (char) (ConstantSourceC.getConstantB() ^ 0xaa9955e4),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093eba));
        // The prefix is appended before any test, so later state changes leave the text alone.
        StringBuilder builder = new StringBuilder().append(prefix);
        int current = state;
        // Falls back to 29 and 48 on an odd remainder. 29 * 30 = 870 is even, so later parity
        // tests see 0.
        if (current * (unit + current) % divisor != 0) {
            state = 29;
            marker = 48;
        }
        char separatorFirst = (char) (ConstantSourceC.getConstantB() ^ 0xaa99551a);
        char separatorSecond = (char) (ConstantSourceA.getConstantD() ^ 0x9804044c);
        Method checkSource = Class.forName(StringDecoder.decodeTriple("",
                (char) (ConstantSourceA.getConstantD() ^ 0x980404a4),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093e14),
                (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)))
                .getMethod(StringDecoder.decodeTriple("",
                (char) (ConstantSourceD.getConstantC() ^ 0xba093ed0),
                (char) (ConstantSourceB.getConstantA() ^ 0x4cdef996),
                (char) (ConstantSourceA.getConstantD() ^ 0x980404cd)));
        Object checkValue;
        try {
            checkValue = checkSource.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The reflected value goes through the same parity form as state, independent of state
        // itself.
        int checked = (Integer) checkValue;
        if (checked * (unit + checked) % divisor != 0) {
            state = 44;
            marker = 14;
        }
        // The separator is joined from two characters computed earlier and a third computed here,
        // followed by the message.
        StringBuilder line = builder.append(StringDecoder.decodeTriple("", separatorFirst, separatorSecond,
                (char) (ConstantSourceA.getConstantD() ^ 0x980404cf))).append(message);
        int latest = state;
        // Compares against marker, which may be 48 or 14 from the resets above or whatever earlier
        // calls left.
        if ((unit + latest) * latest % divisor != marker) {
            Method stateSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x9804046e),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a3)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9ba),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa9955f6),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404c8)));
            Object stateValue;
            try {
                stateValue = stateSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            state = (Integer) stateValue;
            marker = 88;
        }
        Log.d(tag, line.toString());
    }

    /**
     * Writes prefix, a separator and the message at info level, with a tag fixed before any test
     * runs.
     */
    public void reportInfo(String message) throws Throwable {
        String tag = StringDecoder.decodeTriple("",
                (char) (ConstantSourceA.getConstantD() ^ 0x98040458),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093e5a),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093ebb));
        StringBuilder builder = new StringBuilder();
        int current = state;
        int step = unit;
        // sum and current are fixed at entry, so expected below uses them even if the first branch
        // resets state to 21.
        int sum = current + step;
        int modulus = divisor;
        if ((step + current) * current % modulus != 0) {
            state = 21;
            marker = 0;
        }
        // Example at state 35: 36 * 35 % 2 = 0, so the block below runs when the reflected value
        // is non-zero.
        int expected = sum * current % modulus;
        Method checkSource = Class.forName(StringDecoder.decodePair("",
                (char) (ConstantSourceA.getConstantD() ^ 0x980404c4),
                (char) (ConstantSourceC.getConstantB() ^ 0xaa995517)))
                .getMethod(StringDecoder.decodePair("",
                (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9b4),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093eba)));
        Object checkValue;
        try {
            checkValue = checkSource.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (expected != ((Integer) checkValue).intValue()) {
            // State is forced to 8 before the inner computation, which also uses 8 as its first
            // addend.
            state = 8;
            Method stepSource = Class.forName(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995592),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e97),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995512)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9f0),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99558b),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)));
            Object stepValue;
            try {
                stepValue = stepSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Worked value: with a step of 1 and divisor 2, (8 + 1) * 8 = 72 leaves remainder 0.
            int innerExpected = (8 + ((Integer) stepValue).intValue()) * state % divisor;
            Method innerCheckSource = Class.forName(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa9955df),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef90c),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a2)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef945),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9aa)));
            Object innerCheckValue;
            try {
                innerCheckValue = innerCheckSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (innerExpected != ((Integer) innerCheckValue).intValue()) {
                state = 0;
                marker = 77;
            }
            // marker ends as 70 whenever this block runs, replacing the 77 set just above.
            marker = 70;
        }
        // The builder is empty until here, so the line is exactly prefix, a separator and the
        // message.
        Log.i(tag,
                builder.append(prefix)
                .append(StringDecoder.decodeTriple("",
                (char) (0x980404cf ^ ConstantSourceA.getConstantD()),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093eb1),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093ebd))).append(message).toString());
    }

    /**
     * Logs the milliseconds elapsed since {@link #startTimer()}.
     */
    public void logElapsed() {
        try {
            // Elapsed is fixed before the tests, so time spent in the reflective calls below is
            // not counted.
            long elapsed = System.currentTimeMillis() - startTime;
            char tagFirst = (char) (ConstantSourceC.getConstantB() ^ 0xaa99550c);
            int tagKey = ConstantSourceA.getConstantD();
            Method checkSource = Class.forName(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ed1),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995554),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9ff),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef932),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093eb8)));
            Object checkValue;
            try {
                checkValue = checkSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Adds unit to a reflected value, as create does.
            int checkSum = ((Integer) checkValue).intValue() + unit;
            Method factorSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093eba),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99551d)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99555a),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef90f),
                    (char) (0xba093eba ^ ConstantSourceD.getConstantC())));
            Object factorValue;
            try {
                factorValue = factorSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The product of the two reflected values decides the first branch.
            int product = checkSum * ((Integer) factorValue).intValue();
            int modulus = divisor;
            if (product % modulus != marker) {
                state = 50;
                marker = 79;
                // With unit 1 and modulus 2, 51 * 50 = 2550 leaves 0, which differs from 79, so
                // state and marker end as 23 and 38.
                if ((unit + 50) * 50 % modulus != 79) {
                    state = 23;
                    marker = 38;
                }
            }
            // The message is prefix, a StringDecoder piece, elapsed in decimal, and a
            // StringDecoder suffix, all joined by string concatenation.
            Log.d(StringDecoder.decodeTriple("", tagFirst, (char) (tagKey ^ 0x9804043b),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a2)),
                    prefix + StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef93a),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404c8)) + elapsed
                    + StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e1b),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ebc)));
            // These tests run after the line is written, so a failure here throws after output.
            Method nextCheckSource = Class.forName(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef938),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef94c),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995517)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa9955be),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99551d)));
            Object nextCheckValue;
            try {
                nextCheckValue = nextCheckSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int nextSum = ((Integer) nextCheckValue).intValue() + unit;
            Method nextFactorSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa9955ee),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995517)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995525),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef954),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093eb8)));
            Object nextFactorValue;
            try {
                nextFactorValue = nextFactorSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Only literals are assigned here, with no further lookups.
            if (nextSum * ((Integer) nextFactorValue).intValue() % divisor != marker) {
                state = 83;
                marker = 73;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Records the current time as the baseline for {@link #logElapsed()} and
     * writes a debug line.
     */
    public void startTimer() throws Throwable {
        // The baseline is recorded before any test, so it stays set even if a later lookup throws.
        startTime = System.currentTimeMillis();
        char tagFirst = (char) (ConstantSourceD.getConstantC() ^ 0xba093e12);
        int tagKey = ConstantSourceA.getConstantD();
        int current = state;
        // The reset takes state 48 from a literal and marker from a reflected call.
        if ((unit + current) * current % divisor != marker) {
            state = 48;
            Method markerSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa9955a7),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99551c)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a4),
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404c8)));
            Object markerValue;
            try {
                markerValue = markerSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            marker = (Integer) markerValue;
        }
        // The tag is formed from a character computed before the test and one XORed from the key
        // read at entry.
        String tag = StringDecoder.decodePair("", tagFirst, (char) (tagKey ^ 0x980404cb));
        StringBuilder builder = new StringBuilder().append(prefix);
        char suffixFirst = (char) (ConstantSourceC.getConstantB() ^ 0xaa995591);
        int suffixKey = ConstantSourceD.getConstantC();
        int latest = state;
        // Product from the possibly reset state. At state 48 and unit 1 it is 49 * 48 = 2352.
        int product = (unit + latest) * latest;
        Method checkSource = Class.forName(StringDecoder.decodePair("",
                (char) (ConstantSourceB.getConstantA() ^ 0x4cdef904),
                (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a6)))
                .getMethod(StringDecoder.decodeTriple("",
                (char) (ConstantSourceD.getConstantC() ^ 0xba093e86),
                (char) (ConstantSourceC.getConstantB() ^ 0xaa9955bb),
                (char) (ConstantSourceD.getConstantC() ^ 0xba093ebc)));
        Object checkValue;
        try {
            checkValue = checkSource.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A zero reflected modulus throws ArithmeticException before anything is logged.
        int remainder = product % ((Integer) checkValue).intValue();
        // marker is copied so the nested test compares with the value seen here, not one changed
        // by its own reset.
        int currentMarker = marker;
        if (remainder != currentMarker) {
            int updated = state;
            if ((unit + updated) * updated % divisor != currentMarker) {
                Method stateSource = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e15),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa99554b),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404ca)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceB.getConstantA() ^ 0x4cdef95a),
                        (char) (ConstantSourceA.getConstantD() ^ 0x98040491),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995510)));
                Object stateValue;
                try {
                    stateValue = stateSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateValue;
                Method markerSource = Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getConstantC() ^ 0xba093e4e),
                        (char) (ConstantSourceC.getConstantB() ^ 0xaa995514)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404fa),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404c9)));
                Object markerValue;
                try {
                    markerValue = markerSource.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                marker = (Integer) markerValue;
            }
            // Runs whenever the outer branch is taken, after the optional inner reset, so these
            // results replace it.
            Method nextStateSource = Class.forName(StringDecoder.decodePair("",
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa995579),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093ebe)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x9804044c),
                    (char) (ConstantSourceC.getConstantB() ^ 0xaa99554a),
                    (char) (ConstantSourceB.getConstantA() ^ 0x4cdef9a2)));
            Object nextStateValue;
            try {
                nextStateValue = nextStateSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            state = (Integer) nextStateValue;
            Method nextMarkerSource = Class.forName(StringDecoder.decodeTriple("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404fd),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e82),
                    (char) (0xaa995510 ^ ConstantSourceC.getConstantB())))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093e11),
                    (char) (ConstantSourceD.getConstantC() ^ 0xba093eb8)));
            Object nextMarkerValue;
            try {
                nextMarkerValue = nextMarkerSource.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            marker = (Integer) nextMarkerValue;
        }
        // Logs only the prefix and a StringDecoder suffix. No caller message is involved.
        Log.d(tag, builder.append(StringDecoder.decodePair("", suffixFirst,
                (char) (suffixKey ^ 0xba093ebe))).toString());
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is. Call sites
        // infer T as RuntimeException, which lets checked exceptions pass with no throws clause,
        // and the return type lets callers write throw to end the statement.
        throw (T) thrown;
    }
}
