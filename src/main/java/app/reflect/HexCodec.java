/*
 * Converts byte arrays to hexadecimal text and back, using a 16-entry digit table built once in
 * the static initializer. Between the real conversion steps, each method checks arithmetic on the
 * shared static fields. When a check fails, it resets counter and expected to fixed numbers or to
 * Integer results of static no-argument methods. Those methods are found by reflection, with class
 * and method names that StringDecoder builds at runtime from chars made by XORing CharTableB,
 * CharConstantB, XorKeyC and CharConstantD getters with constants. Every reflective failure is
 * unwrapped so that the callee's own exception reaches the caller.
 */
package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HexCodec {
    // State read and rewritten by the arithmetic checks in each method
    public static int modulus = 2;
    /**
     * Stays 0 until the static initializer sets it to 1, and every check adds it to counter.
     */
    public static int increment;
    public static int counter;
    /**
     * Starts at 0 and changes only when a failed check assigns it a fixed or reflectively fetched
     * value.
     */
    public static int expected;
    /**
     * Indexed only with values 0 to 15 by toHexString, so the decoded table must hold at least 16
     * chars. Being final, it is assigned exactly once, at the end of the static initializer.
     */
    private static final char[] hexDigits;

    static {
        try {
            // Both fields must be set before the first check, because each check reads them.
            counter = 14;
            increment = 1;
            // The char cast keeps only the low 16 bits of the XOR result.
            char c = (char) (CharTableB.getConstantC() ^ 0xaa9955ca);
            int constantB = CharConstantB.getConstantB();
            int current = counter;
            // Traced with counter 14 and increment 1: (1+14)*14 = 210 and 210 % 2 = 0, which
            // equals expected (0), so the branch is skipped and counter stays 14.
            if ((increment + current) * current % modulus != expected) {
                counter = 76;
                expected = 54;
            }
            char c3 = (char) (constantB ^ 0x4cdef9ad);
            char c2 = (char) (XorKeyC.getConstantD() ^ 0x980404cf);
            current = counter;
            if ((increment + current) * current % modulus != expected) {
                counter = 15;
                expected = 55;
            }
            // The digit table is whatever StringDecoder.decode returns for the three chars built
            // above, turned into a char array.
            char[] digits = StringDecoder.decode("", c, c3, c2).toCharArray();
            current = counter;
            int product = (increment + current) * current;
            // getMethod finds only public methods, inherited ones included, and the lookup here
            // asks for zero parameters; both names are built at call time rather than stored.
            Method method = Class.forName(StringDecoder.decode("",
                    (char) (XorKeyC.getConstantD() ^ 0x9804041a),
                    (char) (CharConstantD.getConstantA() ^ 0xba093e59),
                    (char) (CharConstantD.getConstantA() ^ 0xba093ebf)))
                    .getMethod(StringDecoder.decodeText("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e85),
                    (char) (CharConstantD.getConstantA() ^ 0xba093eb1)));
            Object result;
            try {
                // The null receiver means the target must be static, and the empty argument array
                // matches its empty parameter list.
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                // Rethrowing the cause lets callers see the callee's own exception instead of the
                // reflection wrapper.
                throw e.getCause();
            }
            // The result is cast to Integer, so any other return type gives ClassCastException,
            // and a result of 0 used as the divisor gives ArithmeticException.
            if (product % ((Integer) result).intValue() != expected) {
                method = Class.forName(StringDecoder.decodeText("",
                        (char) (XorKeyC.getConstantD() ^ 0x9804047f),
                        (char) (XorKeyC.getConstantD() ^ 0x980404cf)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharTableB.getConstantC() ^ 0xaa9955b3),
                        (char) (CharTableB.getConstantC() ^ 0xaa9955e5),
                        (char) (0x980404cf ^ XorKeyC.getConstantD())));
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Both counter and expected are replaced here, so every later check in any method
                // uses these fetched values.
                counter = (Integer) result;
                method = Class.forName(StringDecoder.decodeText("",
                        (char) (CharTableB.getConstantC() ^ 0xaa995582),
                        (char) (CharTableB.getConstantC() ^ 0xaa995512)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef900),
                        (char) (CharTableB.getConstantC() ^ 0xaa99550b),
                        (char) (CharConstantD.getConstantA() ^ 0xba093eb9)));
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                expected = (Integer) result;
            }
            // The table is published only after all checks pass. If any step throws, the final
            // field stays unassigned and class initialization fails.
            hexDigits = digits;
        } catch (Throwable t) {
            // Leaving a static initializer by an exception that is not an Error makes the JVM wrap
            // it in ExceptionInInitializerError. Later uses of the class then fail with
            // NoClassDefFoundError.
            throw sneakyThrow(t);
        }
    }

    /**
     * This and the next three methods return fixed constants and touch no shared state.
     */
    public static int getOne()
    {
        return 1;
    }

    public static int getTwo()
    {
        return 2;
    }

    public static int getFortySeven()
    {
        return 47;
    }

    public static int getZero()
    {
        return 0;
    }

    /**
     * Emits two digits per byte, high nibble first, into a builder sized exactly bytes.length * 2.
     * A null array throws NullPointerException at bytes.length, and an empty array returns an
     * empty string after one pass of checks.
     */
    public static String toHexString(byte[] bytes) throws Throwable {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        int length = bytes.length;
        int i = 0;
        // The exit test comes after the check block, so the checks run length + 1 times and still
        // run once for an empty array.
        while (true) {
            Method method = Class.forName(StringDecoder.decode("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e07),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef9bf),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef9a4)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e0b),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef94b),
                    (char) (CharConstantD.getConstantA() ^ 0xba093ebd)));
            Object result;
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // This sum is multiplied by a second reflective result, and the product is taken
            // modulo modulus.
            int sum = ((Integer) result).intValue() + increment;
            method = Class.forName(StringDecoder.decodeText("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e26),
                    (char) (XorKeyC.getConstantD() ^ 0x980404ca)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef981),
                    (char) (CharTableB.getConstantC() ^ 0xaa9955d5),
                    (char) (XorKeyC.getConstantD() ^ 0x980404cd)));
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // On failure, the branch reloads counter, reruns the counter parity check (possibly
            // reloading counter and expected), and then always overwrites expected once more.
            if (sum * ((Integer) result).intValue() % modulus != expected) {
                method = Class.forName(StringDecoder.decodeText("",
                        (char) (CharConstantD.getConstantA() ^ 0xba093e4d),
                        (char) (CharTableB.getConstantC() ^ 0xaa995512)))
                        .getMethod(StringDecoder.decode("",
                        (char) (XorKeyC.getConstantD() ^ 0x980404cc),
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef904),
                        (char) (0x980404cc ^ XorKeyC.getConstantD())));
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                int next = (Integer) result;
                counter = next;
                // This is the same consecutive-product test used elsewhere, applied to the counter
                // just fetched.
                if ((increment + next) * next % modulus != expected) {
                    method = Class.forName(StringDecoder.decodeText("",
                            (char) (XorKeyC.getConstantD() ^ 0x98040434),
                            (char) (CharConstantD.getConstantA() ^ 0xba093eb0)))
                            .getMethod(StringDecoder.decodeText("",
                            (char) (XorKeyC.getConstantD() ^ 0x980404d1),
                            (char) (XorKeyC.getConstantD() ^ 0x980404c9)));
                    try {
                        result = method.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    counter = (Integer) result;
                    method = Class.forName(StringDecoder.decode("",
                            (char) (XorKeyC.getConstantD() ^ 0x98040423),
                            (char) (CharConstantD.getConstantA() ^ 0xba093ef0),
                            (char) (CharConstantD.getConstantA() ^ 0xba093ebd)))
                            .getMethod(StringDecoder.decodeText("",
                            (char) (CharConstantB.getConstantB() ^ 0x4cdef9fc),
                            (char) (CharTableB.getConstantC() ^ 0xaa995511)));
                    try {
                        result = method.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    expected = (Integer) result;
                }
                method = Class.forName(StringDecoder.decodeText("",
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef9e3),
                        (char) (CharConstantD.getConstantA() ^ 0xba093ebe)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef978),
                        (char) (CharConstantD.getConstantA() ^ 0xba093e6a),
                        (char) (0xba093ebd ^ CharConstantD.getConstantA())));
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // This assignment runs whether or not the nested branch did, so expected leaves
                // this block holding this call's result.
                expected = (Integer) result;
            }
            // i reaches length only after the last byte's two digits have been appended.
            if (i >= length) {
                return(sb.toString());
            }
            byte b = bytes[i];
            char[] digits = hexDigits;
            // The sign extension of a negative byte is removed by the mask. For example,
            // (byte)0xA7 is -89; -89 >> 4 is -6, and -6 & 0xf = 10, which selects digits[10]. The
            // low nibble is -89 & 0xf = 7.
            sb.append(digits[b >> 4 & 0xf]);
            int low = b & 0xf;
            int current = counter;
            // The operand order is swapped, but the product is still two consecutive ints and
            // therefore even.
            int product = current * (increment + current);
            method = Class.forName(StringDecoder.decodeText("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093eb6),
                    (char) (XorKeyC.getConstantD() ^ 0x980404cd)))
                    .getMethod(StringDecoder.decode("",
                    (char) (XorKeyC.getConstantD() ^ 0x980404d7),
                    (char) (CharConstantD.getConstantA() ^ 0xba093ed4),
                    (char) (CharTableB.getConstantC() ^ 0xaa995514)));
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Here the fetched Integer is the divisor, and the remainder is compared with 0 rather
            // than with expected. A fetched 0 throws ArithmeticException.
            if (product % ((Integer) result).intValue() != 0) {
                // counter is fixed before expected is reloaded, so both are changed together on
                // this path.
                counter = 42;
                method = Class.forName(StringDecoder.decodeText("",
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef968),
                        (char) (0xaa995511 ^ CharTableB.getConstantC())))
                        .getMethod(StringDecoder.decodeText("",
                        (char) (CharConstantD.getConstantA() ^ 0xba093e1b),
                        (char) (CharConstantD.getConstantA() ^ 0xba093eb9)));
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                expected = (Integer) result;
            }
            // The low digit is appended after the check block, keeping each byte's output ordered
            // as high digit, then low digit.
            sb.append(digits[low]);
            i++;
        }
    }

    /**
     * Reads the text two chars at a time and writes one byte per pair. A null string throws
     * NullPointerException at hex.length().
     */
    public static byte[] fromHexString(String hex) throws Throwable {
        int len = hex.length();
        // Integer division rounds down. For an odd length, the loop still reaches the final char
        // and hex.charAt(i + 1) throws StringIndexOutOfBoundsException.
        byte[] data = new byte[len / 2];
        int current = counter;
        // With modulus 2 this remainder is 0, and it is compared with a fetched Integer instead of
        // with expected.
        int remainder = (increment + current) * current % modulus;
        Method method = Class.forName(StringDecoder.decode("",
                (char) (CharConstantD.getConstantA() ^ 0xba093ebd),
                (char) (CharConstantD.getConstantA() ^ 0xba093ea6),
                (char) (XorKeyC.getConstantD() ^ 0x980404cd)))
                .getMethod(StringDecoder.decodeText("",
                (char) (CharTableB.getConstantC() ^ 0xaa9955e7),
                (char) (XorKeyC.getConstantD() ^ 0x980404c1)));
        Object result;
        try {
            result = method.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // On mismatch, counter and then expected are reloaded in that order, so the next check
        // reads the new counter.
        if (remainder != ((Integer) result).intValue()) {
            method = Class.forName(StringDecoder.decode("",
                    (char) (CharTableB.getConstantC() ^ 0xaa99553a),
                    (char) (CharConstantD.getConstantA() ^ 0xba093e2c),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef9a4)))
                    .getMethod(StringDecoder.decodeText("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e16),
                    (char) (CharConstantD.getConstantA() ^ 0xba093ebb)));
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            counter = (Integer) result;
            method = Class.forName(StringDecoder.decode("",
                    (char) (CharTableB.getConstantC() ^ 0xaa9955e7),
                    (char) (CharConstantD.getConstantA() ^ 0xba093e5e),
                    (char) (XorKeyC.getConstantD() ^ 0x980404cd)))
                    .getMethod(StringDecoder.decode("",
                    (char) (XorKeyC.getConstantD() ^ 0x98040490),
                    (char) (XorKeyC.getConstantD() ^ 0x9804045a),
                    (char) (XorKeyC.getConstantD() ^ 0x980404c9)));
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            expected = (Integer) result;
        }
        current = counter;
        // The product is computed before the divisor is fetched. Because counter is read into
        // current first, a change that the reflective call makes to counter does not affect this
        // product.
        int product = (increment + current) * current;
        method = Class.forName(StringDecoder.decode("",
                (char) (CharConstantD.getConstantA() ^ 0xba093ecf),
                (char) (XorKeyC.getConstantD() ^ 0x98040419),
                (char) (0xba093ebd ^ CharConstantD.getConstantA())))
                .getMethod(StringDecoder.decode("",
                (char) (XorKeyC.getConstantD() ^ 0x98040472),
                (char) (CharConstantD.getConstantA() ^ 0xba093e66),
                (char) (CharTableB.getConstantC() ^ 0xaa995513)));
        try {
            result = method.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (product % ((Integer) result).intValue() != expected) {
            // counter is set to a fixed number, while expected comes from the reflective call that
            // follows.
            counter = 6;
            method = Class.forName(StringDecoder.decodeText("",
                    (char) (CharTableB.getConstantC() ^ 0xaa9955db),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef9a0)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e66),
                    (char) (XorKeyC.getConstantD() ^ 0x98040410),
                    (char) (0xba093ebb ^ CharConstantD.getConstantA())));
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            expected = (Integer) result;
        }
        // i advances by 2, so each iteration consumes one high and one low character.
        for (int i = 0; i < len; i += 2) {
            char highChar = hex.charAt(i);
            // getDeclaredMethod with char.class matches a method of any access declared directly
            // on the class, not an inherited one. invoke takes the autoboxed Character and unboxes
            // it for the char parameter.
            method = Class.forName(StringDecoder.decodeText("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093ed4),
                    (char) (XorKeyC.getConstantD() ^ 0x980404ca)))
                    .getDeclaredMethod(StringDecoder.decodeText("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e57),
                    (char) (CharTableB.getConstantC() ^ 0xaa99551d)), char.class);
            try {
                result = method.invoke(null, new Object[] { highChar });
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The Integer returned for the first char of the pair becomes the high nibble value.
            int high = (Integer) result;
            char lowChar = hex.charAt(i + 1);
            method = Class.forName(StringDecoder.decode("",
                    (char) (XorKeyC.getConstantD() ^ 0x980404a6),
                    (char) (CharConstantD.getConstantA() ^ 0xba093e64),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef9a3)))
                    .getDeclaredMethod(StringDecoder.decodeText("",
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef948),
                    (char) (CharTableB.getConstantC() ^ 0xaa995512)), char.class);
            try {
                result = method.invoke(null, new Object[] { lowChar });
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int low = (Integer) result;
            current = counter;
            method = Class.forName(StringDecoder.decode("",
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef982),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef989),
                    (char) (CharConstantD.getConstantA() ^ 0xba093ebc)))
                    .getMethod(StringDecoder.decodeText("",
                    (char) (CharConstantD.getConstantA() ^ 0xba093e03),
                    (char) (CharTableB.getConstantC() ^ 0xaa995515)));
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // current was read before the reflective call and counter is read after it, so the two
            // factors differ only if that call changed counter.
            product = (current + ((Integer) result).intValue()) * counter;
            method = Class.forName(StringDecoder.decode("",
                    (char) (CharTableB.getConstantC() ^ 0xaa9955fa),
                    (char) (XorKeyC.getConstantD() ^ 0x98040491),
                    (char) (XorKeyC.getConstantD() ^ 0x980404c8)))
                    .getMethod(StringDecoder.decodeText("",
                    (char) (XorKeyC.getConstantD() ^ 0x980404fd),
                    (char) (CharTableB.getConstantC() ^ 0xaa995515)));
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // When this fails, counter and expected are both replaced before the byte is stored,
            // so later iterations use the new values.
            if (product % ((Integer) result).intValue() != expected) {
                method = Class.forName(StringDecoder.decodeText("",
                        (char) (CharConstantD.getConstantA() ^ 0xba093eef),
                        (char) (CharTableB.getConstantC() ^ 0xaa995515)))
                        .getMethod(StringDecoder.decodeText("",
                        (char) (CharConstantD.getConstantA() ^ 0xba093e4c),
                        (char) (XorKeyC.getConstantD() ^ 0x980404c0)));
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                counter = (Integer) result;
                method = Class.forName(StringDecoder.decodeText("",
                        (char) (CharTableB.getConstantC() ^ 0xaa995584),
                        (char) (CharConstantD.getConstantA() ^ 0xba093eb1)))
                        .getMethod(StringDecoder.decodeText("",
                        (char) (CharTableB.getConstantC() ^ 0xaa9955f5),
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef9a7)));
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                expected = (Integer) result;
            }
            // Example: "a7" gives high 10 and low 7, so 10*16 + 7 = 167, which the byte cast turns
            // into -89 (0xA7).
            data[i / 2] = (byte) (high * 16 + low);
        }
        return(data);
    }

    /**
     * Maps '0'..'9' to 0..9 and 'A'..'F' or 'a'..'f' to 10..15, and returns -1 for any other char.
     * Every Throwable, checked ones included, leaves through sneakyThrow.
     */
    private static int hexDigitValue(char c) {
        try {
            int current = counter;
            int step = increment;
            int divisor = modulus;
            // With divisor 2 and step 1 this remainder is 0, so the whole block is skipped while
            // those fields hold those values.
            if ((current + step) * current % divisor != 0) {
                // This repeats the outer test with the operands swapped. Any reset it makes to
                // counter is replaced by the fixed value just below.
                if (current * (step + current) % divisor != 0) {
                    counter = 6;
                    expected = 62;
                }
                counter = 14;
                Method method = Class.forName(StringDecoder.decode("",
                        (char) (CharTableB.getConstantC() ^ 0xaa9955a2),
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef93f),
                        (char) (CharTableB.getConstantC() ^ 0xaa995516)))
                        .getMethod(StringDecoder.decodeText("",
                        (char) (XorKeyC.getConstantD() ^ 0x98040403),
                        (char) (CharConstantB.getConstantB() ^ 0x4cdef9a1)));
                Object result;
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } catch (Exception e) {
                    throw e;
                }
                expected = (Integer) result;
            }
            // Decimal digits return before the second check, so that check runs only for non-digit
            // input.
            if (('0') <= c && c <= ('9')) return(c - ('0'));
            int next = counter;
            if (next * (increment + next) % modulus != 0) {
                counter = 34;
                expected = 16;
            }
            // Example: 'C' gives 'C' - 'A' + 10 = 12; the lowercase range on the next line gives
            // 'c' the same value.
            if ('A' <= c && c <= 'F') return(c - ('A') + 10);
            if ('a' <= c && c <= 'f') return(c - ('a') + 10);
            // Out-of-range chars such as 'g' or a space return -1 rather than throwing.
            return(-1);
        } catch (Throwable t) {
            // This also catches exceptions from the reflective lookup and invoke, and rethrows
            // them unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. At the
        // call sites T is inferred as RuntimeException, which is why checked exceptions need no
        // throws clause. The declared return value is never produced; it only lets callers write
        // throw before the call.
        throw (T) thrown;
    }
}
