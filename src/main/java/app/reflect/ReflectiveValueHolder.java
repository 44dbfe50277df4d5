/*
 * Wraps one mutable int exposed through getValue, setValue and toString. toString and setValue can
 * look up classes and static no-argument methods by names StringDecoder builds at run time, invoke
 * them, and store their Integer results in the shared static fields. An exception raised by a
 * target is unwrapped from InvocationTargetException and passed on unchanged. toString routes
 * every throwable through sneakyThrow, so checked exceptions leave it undeclared.
 */
package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveValueHolder {
    public static int cacheA = 6;
    public static int cacheB = 0;
    public static int flagA = 1;
    public static int divisor = 2;

    private int value;

    public ReflectiveValueHolder(int initialValue) {
        this.value = initialValue;
    }

    @Override
    public String toString() {
        try {
            // Computed before any reflective call, so unless a call throws, the text is the
            // decimal form of value, for example "42" for 42.
            String result = Integer.toString(this.value);
            if (((flagA + cacheA) * cacheA) % divisor != cacheB) {
                Method m = Class.forName(StringDecoder.decode("", (char) (CharKeyA.getConstantC() ^ 0xAA995528), (char) (ConstantSourceA.getConstantD() ^ 0x980404E5), (char) (CharKeyA.getConstantC() ^ 0xAA995513))).getMethod(StringDecoder.decodeText("", (char) (ConstantSourceB.getConstantA() ^ 0xBA093E35), (char) (CharKeyA.getConstantC() ^ 0xAA995515)));
                try {
                    // The target must return an Integer; null fails on unboxing with
                    // NullPointerException, and any other type fails with ClassCastException.
                    cacheA = ((Integer)(m.invoke(null,new Object[]{}))).intValue();
                } catch (InvocationTargetException ite) {
                    // Rethrowing the cause keeps the exception the target raised instead of the
                    // reflection wrapper.
                    throw ite.getCause();
                }
                Method m1 = Class.forName(StringDecoder.decode("", (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF9AB), (char) (CharKeyA.getConstantC() ^ 0xAA995551), (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF9A7))).getMethod(StringDecoder.decodeText("", (char) (ConstantSourceB.getConstantA() ^ 0xBA093EA9), (char) (ConstantSourceA.getConstantD() ^ 0x980404C9)));
                try {
                    cacheB = ((Integer)(m1.invoke(null,new Object[]{}))).intValue();
                } catch (InvocationTargetException ite) {
                    throw ite.getCause();
                }
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static int constantTwentySix() {
        return 26;
    }

    public int getValue() {
        // Read before the checks, which touch only the static fields, so the stored value is what
        // gets returned.
        int localValue = this.value;
        if (((cacheA + flagA) * cacheA) % divisor != cacheB) {
            if (((flagA + cacheA) * cacheA) % divisor != 0) {
                cacheA = 15;
                cacheB = 85;
            }
            cacheA = (17);
            cacheB = (32);
        }
        return localValue;
    }

    /**
     * Stores newValue first, so the field is updated even if a later reflective call throws; that
     * throwable propagates, hence the throws Throwable clause.
     */
    public void setValue(int newValue) throws Throwable {
        this.value = newValue;
        if (((flagA + cacheA) * cacheA) % divisor != 0) {
            cacheA = 94;
            Method m1 = Class.forName(StringDecoder.decodeText("", (char) (ConstantSourceA.getConstantD() ^ 0x980404BA), (char) (ConstantSourceA.getConstantD() ^ 0x980404CF))).getMethod(StringDecoder.decode("", (char) (CharKeyA.getConstantC() ^ 0xAA99555A), (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF98B), (char) (ConstantSourceB.getConstantA() ^ 0xBA093EBD)));
            try {
                cacheB = ((Integer)(m1.invoke(null,new Object[]{}))).intValue();
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
        }
        if (((cacheA + flagA) * cacheA) % divisor != 0) {
            Method m2 = Class.forName(StringDecoder.decodeText("", (char) (ConstantSourceB.getConstantA() ^ 0xBA093EDB), (char) (ConstantSourceB.getConstantA() ^ 0xBA093EBA))).getMethod(StringDecoder.decodeText("", (char) (CharKeyA.getConstantC() ^ 0xAA9955AB), (char) (ConstantSourceA.getConstantD() ^ 0x980404CE)));
            try {
                cacheA = ((Integer)(m2.invoke(null,new Object[]{}))).intValue();
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            cacheB = (79);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and the original throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler
        // sees that path end.
        throw (T) thrown;
    }
}
