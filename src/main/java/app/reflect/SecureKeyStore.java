/*
 * Builds a 16-byte key by running MD5 over three 16-byte inputs in a fixed order: bytes decoded
 * from a string fetched through the content resolver, bytes built from two static double fields,
 * and a random key kept in a stream opened through the context. Each platform call is made by
 * reflection with names built by StringDecoder, and the InvocationTargetException is unwrapped so
 * that the real cause reaches the handlers. Storage failures become ApiException with
 * DATA_STORAGE_ENCRYPTION_FAILED, and other throwables are rethrown unchanged through sneakyThrow.
 * The static guard fields are shared by every instance. They only decide which guard assignments
 * run, and no returned bytes depend on them.
 */
package app.reflect;

import android.content.Context;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * Overrides refresh and deriveKey from KeyBase. The other public methods produce the pieces that
 * deriveKey hashes.
 */
public class SecureKeyStore extends KeyBase {
    /**
     * Used as the receiver of the reflective open, check and getter calls. getDeviceId calls
     * getContentResolver on it directly, so a null context fails there with a
     * NullPointerException.
     */
    private final Context context;
    private static final String prefix = StringDecoder.decodeNameWide("",
            (char) (CharMask98.value() ^ 0x98040402),
            (char) (CharMaskAa.value() ^ 0xaa99555e),
            (char) (CharMaskBa.value() ^ 0xba093eba));

    // State read and rewritten by the opaque branch checks in this class.
    public static int modulus = 2;
    public static int guardValue = 9;
    public static int guardStep = 1;
    /**
     * Starts at 0. While modulus is 2 and the step is 1, x*(x+1) is a product of consecutive
     * integers and so is always even, which makes most checks compare 0 with this field.
     */
    public static int guardRemainder;

    public SecureKeyStore(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored 16-byte key, or creates and stores a new random one when none exists yet.
     * Its bytes are the last input hashed by deriveKey.
     */
    public byte[] loadOrCreateKey() {
        try {
            // With the starting values, (9+1)*9 = 90 and 90 % 2 = 0, which equals guardRemainder
            // (0), so the branch is skipped.
            if ((guardValue + oneValue()) * guardValue % twoValue() != guardRemainder) {
                guardValue = sixValue();
                guardRemainder = 56;
            }
            FileInputStream fis = null;
            // Set only just before the return, so the finally block can tell a normal exit from an
            // exceptional one.
            boolean succeeded = false;
            try {
                byte[] key;
                try {
                    String keyName = StringDecoder.decodeName("",
                            (char) (CharMask4c.value() ^ 0x4cdef970),
                            (char) (CharMask98.value() ^ 0x980404c9));
                    Method openMethod = Class.forName(StringDecoder.decodeName("",
                                    (char) (CharMaskAa.value() ^ 0xaa99550c),
                                    (char) (CharMask4c.value() ^ 0x4cdef9a6)))
                            .getMethod(StringDecoder.decodeName("",
                                            (char) (CharMask98.value() ^ 0x98040417),
                                            (char) (CharMask98.value() ^ 0x980404c1)),
                                    Class.forName(StringDecoder.decodeName("",
                                            (char) (CharMaskBa.value() ^ 0xba093e5a),
                                            (char) (CharMask98.value() ^ 0x980404c0))));
                    Object result;
                    try {
                        result = openMethod.invoke(this.context, keyName);
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause lets a FileNotFoundException from the invoked
                        // method reach the handler below. A bare InvocationTargetException would
                        // match neither catch.
                        throw e.getCause();
                    }
                    fis = (FileInputStream) result;
                    key = new byte[16];
                    // A single read is used, so any return other than 16, including -1 for an
                    // empty stream, is treated as a failure.
                    if (fis.read(key) != 16) {
                        throw new IOException(StringDecoder.decodeNameWide("",
                                (char) (CharMaskAa.value() ^ 0xaa995555),
                                (char) (CharMask98.value() ^ 0x9804045a),
                                (char) (CharMask98.value() ^ 0x980404cc)));
                    }
                } catch (FileNotFoundException e) {
                    // No stored key yet: create a random one and save it.
                    SecureRandom random = new SecureRandom();
                    key = new byte[16];
                    random.nextBytes(key);
                    // The new key is persisted before it is returned. If the write fails, its
                    // ApiException propagates and no key is returned.
                    writeBytes(key);
                } catch (IOException e) {
                    // This handles the short-read IOException and every other I/O failure. The
                    // FileNotFoundException handler has to come first because it is a subclass,
                    // and Java rejects a subclass catch placed after its superclass.
                    throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
                }
                succeeded = true;
                return key;
            } finally {
                // fis is non-null only on the read path. A newly created key leaves it null, so
                // nothing is closed here, and close failures are ignored.
                if (fis != null) {
                    try {
                        fis.close();
                        if (!succeeded) {
                            int value = guardValue;
                            if (value * (oneValue() + value) % modulus != 0) {
                                guardValue = sixValue();
                                guardRemainder = sixValue();
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Throwable t) {
            // The ApiException and any other throwable pass out unchanged, without a checked
            // throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the bytes to a stream obtained by invoking a context method with a name and the int
     * 0. The result is cast to FileOutputStream.
     */
    private void writeBytes(byte[] data) {
        try {
            FileOutputStream fos = null;
            try {
                String keyName = StringDecoder.decodeName("",
                        (char) (CharMaskBa.value() ^ 0xba093efd),
                        (char) (CharMask4c.value() ^ 0x4cdef9a4));
                int value = guardValue;
                // Starting from guardValue 9, guardStep 1 and modulus 2: (1+9)*9 = 90, and 90 % 2
                // = 0, so this branch is skipped.
                if ((guardStep + value) * value % modulus != zeroValue()) {
                    int again = guardValue;
                    if ((guardStep + again) * again % modulus != guardRemainder) {
                        guardValue = sixValue();
                        guardRemainder = sixValue();
                    }
                    // When the branch runs, the new values persist for every later check. For
                    // example, (22+2)*2 = 48 still gives 0, but an odd guardValue such as 9 gives
                    // (22+9)*9 = 279, which leaves 1.
                    guardValue = 2;
                    guardStep = 22;
                }
                Method openMethod = Class.forName(StringDecoder.decodeName("",
                                (char) (CharMaskAa.value() ^ 0xaa995540),
                                (char) (CharMaskBa.value() ^ 0xba093eb0)))
                        .getMethod(StringDecoder.decodeName("",
                                        (char) (CharMask98.value() ^ 0x980404fc),
                                        (char) (CharMask4c.value() ^ 0x4cdef9aa)),
                                Class.forName(StringDecoder.decodeName("",
                                        (char) (CharMask98.value() ^ 0x9804047a),
                                        (char) (CharMask98.value() ^ 0x980404cc))),
                                int.class);
                Object result;
                try {
                    result = openMethod.invoke(this.context, keyName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                fos = (FileOutputStream) result;
                // An IOException from the open or the write becomes ApiException. The stream is
                // closed in the finally block either way.
                fos.write(data);
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * These constants feed the guard arithmetic only. For example, twoValue is the divisor in
     * loadOrCreateKey's first check.
     */
    public static int zeroValue() {
        return 0;
    }

    public static int twoValue() {
        return 2;
    }

    public static int sixValue() {
        return 6;
    }

    public static int oneValue() {
        return 1;
    }

    /**
     * Fetches a string from a static getter that takes the content resolver and a decoded name.
     * The result is what expandHex decodes as hex.
     */
    public String getDeviceId() {
        try {
            Object[] args = {this.context.getContentResolver(),
                    StringDecoder.decodeNameWide("",
                            (char) (CharMaskAa.value() ^ 0xaa99551d),
                            (char) (CharMaskAa.value() ^ 0xaa995522),
                            (char) (CharMaskBa.value() ^ 0xba093eb8))};
            Method getter = Class.forName(StringDecoder.decodeName("",
                            (char) (CharMaskAa.value() ^ 0xaa995549),
                            (char) (CharMask98.value() ^ 0x980404cb)))
                    .getMethod(StringDecoder.decodeName("",
                                    (char) (CharMask4c.value() ^ 0x4cdef90e),
                                    (char) (CharMaskAa.value() ^ 0xaa995511)),
                            Class.forName(StringDecoder.decodeNameWide("",
                                    (char) (CharMask98.value() ^ 0x98040461),
                                    (char) (CharMaskAa.value() ^ 0xaa995505),
                                    (char) (CharMask4c.value() ^ 0x4cdef9a3))),
                            Class.forName(StringDecoder.decodeName("",
                                    (char) (CharMask98.value() ^ 0x980404ce),
                                    (char) (CharMask98.value() ^ 0x980404c9))));
            Object result;
            try {
                // A null receiver is passed because the getter is invoked as a static method.
                result = getter.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // A null result makes the length call below throw a NullPointerException, which
            // sneakyThrow then rethrows.
            String deviceId = (String) result;
            // Odd-length values get a prefix so they can be read as hex.
            if (deviceId.length() % 2 != 0) {
                String padding = StringDecoder.decodeNameWide("",
                        (char) (CharMaskAa.value() ^ 0xaa995512),
                        (char) (CharMask98.value() ^ 0x980404b5),
                        (char) (CharMask4c.value() ^ 0x4cdef9a5));
                int value = guardValue;
                // This check only updates the guard fields. The padding and the returned value do
                // not depend on it.
                if ((guardStep + value) * value % modulus != guardRemainder) {
                    guardValue = 77;
                    guardRemainder = 21;
                }
                deviceId = GeneratedOutlineSupport.outline0(padding, deviceId);
            }
            return deviceId;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads two static double fields by reflection and combines their raw bit patterns. It returns
     * 16 bytes: the first double, then the XOR mix.
     */
    public byte[] computeMixedKey() {
        try {
            Double first = (Double) Class.forName(StringDecoder.decodeName("",
                            (char) (CharMask4c.value() ^ 0x4cdef9c5),
                            (char) (CharMask98.value() ^ 0x980404ca)))
                    .getDeclaredField(StringDecoder.decodeName("",
                            (char) (CharMask98.value() ^ 0x980404b3),
                            (char) (CharMaskAa.value() ^ 0xaa995515))).get(null);
            char nameStart = (char) (CharMask4c.value() ^ 0x4cdef967);
            char nameEnd = (char) (CharMask98.value() ^ 0x980404ce);
            int value = guardValue;
            if ((guardStep + value) * value % modulus != guardRemainder) {
                guardValue = 95;
                guardRemainder = sixValue();
            }
            Double second = (Double) Class.forName(StringDecoder.decodeName("", nameStart, nameEnd))
                    .getDeclaredField(StringDecoder.decodeNameWide("",
                            (char) (CharMask98.value() ^ 0x9804049b),
                            (char) (0x980404ce ^ CharMask98.value()),
                            (char) (CharMaskBa.value() ^ 0xba093eba))).get(null);
            long firstBits = Double.doubleToRawLongBits(first);
            // The mix is a bitwise XOR of the raw bits. Two equal fields give all-zero bits, which
            // is 0.0.
            double mixed = Double.longBitsToDouble(Double.doubleToRawLongBits(second) ^ firstBits);

            ByteBuffer buffer = ByteBuffer.allocate(32);
            // Each pass writes two 8-byte doubles, moving the position from 0 to 16, so the loop
            // runs exactly once.
            while (buffer.position() < 16) {
                buffer.putDouble(first.doubleValue()).putDouble(mixed);
            }

            String targetClassName = StringDecoder.decodeName("",
                    (char) (CharMask4c.value() ^ 0x4cdef952),
                    (char) (CharMaskBa.value() ^ 0xba093ebf));
            int again = guardValue;
            if ((guardStep + again) * again % modulus != guardRemainder) {
                guardValue = 11;
                guardRemainder = sixValue();
            }
            Class<?> targetClass = Class.forName(targetClassName);
            String methodName = StringDecoder.decodeNameWide("",
                    (char) (CharMask4c.value() ^ 0x4cdef95f),
                    (char) (CharMask98.value() ^ 0x98040492),
                    (char) (CharMaskBa.value() ^ 0xba093ebd));
            // A method on the buffer is invoked with a static field value as its argument. This
            // happens only after both doubles are written.
            targetClass.getMethod(methodName,
                            Class.forName(StringDecoder.decodeName("",
                                    (char) (CharMaskAa.value() ^ 0xaa995594),
                                    (char) (CharMask4c.value() ^ 0x4cdef9a0))))
                    .invoke(buffer,
                            Class.forName(StringDecoder.decodeNameWide("",
                                            (char) (CharMaskBa.value() ^ 0xba093e8d),
                                            (char) (CharMask4c.value() ^ 0x4cdef91e),
                                            (char) (CharMaskBa.value() ^ 0xba093ebe)))
                                    .getField(StringDecoder.decodeNameWide("",
                                            (char) (CharMask98.value() ^ 0x9804041c),
                                            (char) (CharMaskBa.value() ^ 0xba093e56),
                                            (char) (0xaa995515 ^ CharMaskAa.value()))).get(null));
            // Only bytes 0 to 15 are kept. Bytes 16 to 31 are never written, so they stay zero and
            // are dropped. The doubles were written in the buffer's order during the loop, which
            // is big-endian for a new ByteBuffer.
            return Arrays.copyOf(buffer.array(), 16);
        } catch (Exception e) {
            // Any Exception, including failed lookups and casts, becomes ApiException. An Error is
            // not caught here.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    /**
     * Invokes a context method with a decoded name and discards the Boolean it returns. Only an
     * exception thrown by that call reaches the caller.
     */
    @Override
    public void refresh() {
        try {
            int value = guardValue;
            if (value * (guardStep + value) % modulus != 0) {
                guardValue = 30;
                guardRemainder = sixValue();
            }
            char nameStart = (char) (CharMask4c.value() ^ 0x4cdef9c9);
            int mask = CharMask4c.value();
            int six = sixValue();
            // With six = 6: 6*(1+6) = 42, and 42 % 2 = 0, so this branch is skipped while modulus
            // is 2.
            if (six * (oneValue() + six) % modulus != 0) {
                guardValue = 84;
                guardRemainder = 70;
            }
            Object[] args = {StringDecoder.decodeName("", nameStart, (char) (mask ^ 0x4cdef9a3))};
            Method method = Class.forName(StringDecoder.decodeNameWide("",
                            (char) (CharMaskBa.value() ^ 0xba093e9f),
                            (char) (CharMask4c.value() ^ 0x4cdef913),
                            (char) (CharMask4c.value() ^ 0x4cdef9a2)))
                    .getMethod(StringDecoder.decodeName("",
                                    (char) (CharMask98.value() ^ 0x9804043d),
                                    (char) (0x4cdef9a3 ^ CharMask4c.value())),
                            Class.forName(StringDecoder.decodeName("",
                                    (char) (CharMaskAa.value() ^ 0xaa9955bb),
                                    (char) (CharMaskAa.value() ^ 0xaa995515))));
            Object result;
            try {
                // The result is cast to Boolean and unboxed on the next line. A result that is not
                // a Boolean raises ClassCastException, and a null result raises
                // NullPointerException.
                result = method.invoke(this.context, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((Boolean) result).booleanValue();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Repeats the hex-decoded bytes of getDeviceId until at least 16 are collected, then keeps the
     * first 16.
     */
    public byte[] expandHex() {
        String id = getDeviceId();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int counter = 0;
        // An 8-byte decode needs two passes to reach exactly 16, while a 10-byte decode reaches 20
        // in two passes and is cut to 16. The loop ends only if each decode yields at least one
        // byte.
        while (bo.size() < 16) {
            byte[] bytes = HexUtils.toBytes(id);
            bo.write(bytes, 0, bytes.length);
            try {
                // Throwing null raises a NullPointerException, which the catch below takes
                // straight away.
                throw null;
            } catch (Exception e) {
                guardValue = sixValue();
                try {
                    while (true) {
                        // Dividing by zero throws an ArithmeticException on the first pass, so
                        // this loop never repeats. Each outer pass ends with guardValue set to 65.
                        counter /= 0;
                    }
                } catch (Exception e1) {
                    guardValue = sixValue();
                    try {
                        throw null;
                    } catch (Exception e2) {
                        guardValue = 65;
                    }
                }
            }
        }
        // Any bytes past 16 are dropped.
        return Arrays.copyOf(bo.toByteArray(), 16);
    }

    /**
     * First invokes a no-argument static method found by reflection and discards its result. If
     * that call throws, nothing is hashed. It then hashes the three 16-byte inputs and returns the
     * 16-byte MD5 digest.
     */
    @Override
    public byte[] deriveKey() {
        try {
            Method method = Class.forName(StringDecoder.decodeNameWide("",
                            (char) (CharMask4c.value() ^ 0x4cdef91b),
                            (char) (CharMask4c.value() ^ 0x4cdef9ec),
                            (char) (CharMask4c.value() ^ 0x4cdef9a6)))
                    .getMethod(StringDecoder.decodeName("",
                            (char) (CharMaskBa.value() ^ 0xba093ea0),
                            (char) (CharMaskBa.value() ^ 0xba093ebc)));
            try {
                method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            MD5Digest md5 = new MD5Digest();

            int value = guardValue;
            int step = guardStep;
            // With the starting values, 9*(9+1) % 2 = 0, so this check is skipped.
            if (value * (value + step) % modulus != 0) {
                guardValue = 15;
                guardRemainder = 85;
            }
            int again = guardValue;
            if ((step + again) * again % twoValue() != guardRemainder) {
                guardValue = 3;
                guardRemainder = 88;
            }

            // MD5 depends on input order, so changing the order of these three updates changes
            // every derived key. Each update reads exactly 16 bytes, which each helper guarantees
            // by returning 16.
            md5.update(expandHex(), 0, 16);
            md5.update(computeMixedKey(), 0, 16);
            md5.update(loadOrCreateKey(), 0, 16);

            byte[] out = new byte[16];
            // Writes the 16-byte digest into out and resets the digest object.
            md5.doFinal(out, 0);
            return out;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it throws the original throwable without
        // converting it. Declaring RuntimeException as the return type lets callers write throw
        // sneakyThrow(t) and satisfy the compiler, even though the method never returns.
        throw (T) thrown;
    }
}
