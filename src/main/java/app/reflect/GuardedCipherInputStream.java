/*
 * Encrypts and decrypts byte arrays with a javax.crypto Cipher built from a caller-supplied key
 * and IV, and opens an input stream that decrypts through such a cipher. Before each cipher is
 * built, the methods evaluate arithmetic checks over the shared mutable static fields and over
 * integers fetched by reflection from static no-argument methods whose class and method names come
 * from the string decoder. These checks can reassign the fields, and the new values persist across
 * calls, so one method's updates feed the next method's tests. Algorithm and transformation names
 * are also decoded at run time. Exceptions are rethrown unchanged, except that the stream opener
 * wraps cipher setup failures in an IOException.
 */
package app.reflect;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GuardedCipherInputStream {
  /**
   * Shared state read by every method's checks; with the initial 48 and offset 1,
   * stateBase*(stateBase+offset) is 48*49 = 2352, and 2352 % 2 is 0.
   */
  public static int stateBase = 48;
  /**
   * Has no initializer, so it starts at 0, which is the result the parity checks produce with the
   * initial field values.
   */
  public static int checkValue;
  /**
   * Divisor in every check; if it were set to 0, the % operations would throw ArithmeticException,
   * which the catch-all handlers rethrow.
   */
  public static int modulus2 = 2;
  /**
   * Added to stateBase or to a fetched value in the checks; openDecryptingStream may overwrite it
   * by reflection, which changes the parity results of later checks in every method.
   */
  public static int offset = 1;

  /**
   * Encrypts the whole input in one doFinal call, using a new cipher initialized in encrypt mode
   * from key and ivBytes; padding and block-size failures surface as the declared checked
   * exceptions through rethrow.
   */
  public static byte[] encrypt(byte[] input, byte[] key, byte[] ivBytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    try {
      IvParameterSpec iv = new IvParameterSpec(ivBytes);
      SecretKeySpec skeySpec = new SecretKeySpec(key, StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantD() ^ 0x980404f8), (char) (CharKeyA.getConstantC() ^ 0xaa995511)));

      // With the defaults, 2352 % 2 = 0 equals checkValue 0, so this block runs only after another
      // call has changed offset, modulus2 or checkValue.
      if (((stateBase)*(stateBase + offset))%modulus2 != checkValue) {
        stateBase = 89;
        // The resolved method must be public, static and parameterless and must return an int,
        // because its boxed result is cast to Integer; otherwise reflection or the cast throws,
        // and the outer handler rethrows the exception.
        checkValue = ((Integer) Class.forName(StringDecoder.decodeName("", (char) (CharConstantD.getConstantA() ^ 0xba093ec6), (char) (CharConstantD.getConstantA() ^ 0xba093ebb))).getMethod(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa995543), (char) (ConstantSourceB.getConstantD() ^ 0x980404ce))).invoke(null, new Object[]{})).intValue();
      }
      // zero() returns 0, so the division always throws
      try {
        if (4/zero() == 0) {
          return new byte[]{};
        }
      } catch (Exception exception) {
        // The next check sees this value: 95*96 = 9120, and 9120 % 2 = 0, which equals zero(), so
        // with modulus2 at 2 and offset at 1 that block is skipped.
        stateBase = 95;
      }
      if ((stateBase*(stateBase + offset)%modulus2) != zero()) {
        stateBase = 53;
        checkValue = ((Integer) Class.forName(StringDecoder.decodeNameWide("", (char) (CharConstantD.getConstantA() ^ 0xba093e63), (char) (CharConstantD.getConstantA() ^ 0xba093e76),
            (char) (ConstantSourceB.getConstantD() ^ 0x980404ce))).
            getMethod(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef968), (char) (CharKeyA.getConstantC() ^ 0xaa995512))).invoke(null, new Object[]{})).intValue();
      }
      // getInstance throws NoSuchAlgorithmException or NoSuchPaddingException if no installed
      // provider supports the decoded transformation.
      Cipher cipher = Cipher.getInstance(StringDecoder.decodeName("", (char) (CharConstantD.getConstantA() ^ 0xba093e4d), (char) (CharConstantD.getConstantA() ^ 0xba093ebe)));
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
      return cipher.doFinal(input);
    } catch (InvocationTargetException e) {
      // Unwraps the reflective wrapper so that callers see the invoked method's own exception.
      throw rethrow(e.getCause());
    } catch (Throwable t) {
      // Reflection failures such as ClassNotFoundException also pass through unchanged; rethrow
      // never returns, and the throw only tells the compiler that this path ends.
      throw rethrow(t);
    }
  }

  /**
   * Does the same as encrypt in decrypt mode, except that the transformation name is decoded
   * before the checks, so nothing the checks do can change it.
   */
  public static byte[] decrypt(byte[] input, byte[] key, byte[] ivBytes) throws NoSuchAlgorithmException, NoSuchPaddingException,
          InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    try {
      IvParameterSpec iv = new IvParameterSpec(ivBytes);
      SecretKeySpec skeySpec = new SecretKeySpec(key, StringDecoder.decodeName("", (char) (CharConstantD.getConstantA() ^ 0xba093eea), (char) (ConstantSourceB.getConstantD() ^ 0x980404c9)));

      String transformer = StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa9955c6), (char) (CharConstantD.getConstantA() ^ 0xba093ebf));

      // Here a fetched value k replaces offset; the product is odd only when stateBase is odd and
      // k is even, for example 95*(95+0) = 9025, and with modulus2 at 2 that enters the block.
      if (stateBase*(stateBase + ((Integer) Class.forName(StringDecoder.decodeNameWide("", (char) (CharConstantD.getConstantA() ^ 0xba093eef), (char) (ConstantSourceB.getConstantD() ^ 0x9804042c),
            (char) (CharConstantD.getConstantA() ^ 0xba093eba))).getMethod(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa995543), (char) (ConstantSourceB.getConstantD() ^ 0x980404c1))).invoke(null, new Object[]{})).intValue())%modulus2 != 0) {
        stateBase = ((Integer) Class.forName(StringDecoder.decodeNameWide("", (char) (CharKeyA.getConstantC() ^ 0xaa995512), (char) (ConstantSourceB.getConstantD() ^ 0x9804040f), (char) (CharConstantD.getConstantA() ^ 0xba093ebc))).getMethod(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantD() ^ 0x980404f8), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a5))).invoke(null, new Object[]{})).intValue();
        checkValue = 65;
      }

      // Evaluates as ((a + offset) * b) % modulus2, because * and % share precedence and group
      // left to right; a and b are two separately fetched integers.
      if ((((Integer) Class.forName(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa99553f), (char) (ConstantSourceB.getConstantD() ^ 0x980404c9))).
            getMethod(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef992), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a7))).
            invoke(null, new Object[]{})).intValue() + offset)*((Integer) Class.forName(StringDecoder.decodeNameWide("", (char) (CharConstantD.getConstantA() ^ 0xba093e4d), (char) (CharConstantD.getConstantA() ^ 0xba093e78),
            (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a1))).getMethod(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef904), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a7))).invoke(null, new Object[]{})).intValue()%modulus2 != checkValue) {
        if ((((Integer) Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef957), (char) (CharConstantD.getConstantA() ^ 0xba093ebe))).getMethod(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9f0), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a3))).invoke(null, new Object[]{})).intValue() + offset)
            *((Integer) Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef970), (char) (ConstantSourceB.getConstantD() ^ 0x980404cf))).getMethod(StringDecoder.decodeName("", (char) (CharConstantD.getConstantA() ^ 0xba093e35), (char) (ConstantSourceB.getConstantD() ^ 0x980404ca))).invoke(null, new Object[]{})).intValue()%modulus2
            != ((Integer) Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantD() ^ 0x980404e8), (char) (CharConstantD.getConstantA() ^ 0xba093ebc))).
            getMethod(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa9955af), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a2))).invoke(null, new Object[]{})).intValue()) {
          stateBase = 17;
          checkValue = ((Integer) Class.forName(StringDecoder.decodeName("", (char) (CharConstantD.getConstantA() ^ 0xba093e97), (char) (CharKeyA.getConstantC() ^ 0xaa995512))).getMethod(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantD() ^ 0x9804041e), (char) (CharConstantD.getConstantA() ^ 0xba093ebf))).invoke(null, new Object[]{})).intValue();
        }
        // Whatever the inner check decided, stateBase is replaced with a fetched value and
        // checkValue is fixed at 81, which later checks in any method compare against.
        stateBase = ((Integer) Class.forName(StringDecoder.decodeNameWide("", (char) (CharKeyA.getConstantC() ^ 0xaa99551d), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9c3), (char) (CharKeyA.getConstantC() ^ 0xaa995512)))
            .getMethod(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa995524), (char) (CharKeyA.getConstantC() ^ 0xaa995510))).invoke(null, new Object[]{})).intValue();
        checkValue = 81;
      }

      // The checks never touch the key, the IV or the transformation, so the resulting cipher is
      // the same whichever branches ran.
      Cipher cipher = Cipher.getInstance(transformer);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
      return cipher.doFinal(input);
    } catch (InvocationTargetException e) {
      throw rethrow(e.getCause());
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Returns a stream that wraps fileInputStream with a cipher already initialized in decrypt mode;
   * the loop body either returns or throws on its first pass, so it never repeats.
   */
  public static InputStream openDecryptingStream(InputStream fileInputStream, byte[] key, byte[] ivBytes) throws IOException {
    try {
      while (1 == 1) {
        // Ignores the stream and key entirely; on a mismatch it sets stateBase to 80 and may
        // change offset, which alters later checks in encrypt and decrypt.
        if ((((Integer) Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a5), (char) (ConstantSourceB.getConstantD() ^ 0x980404c0))).
            getMethod(StringDecoder.decodeNameWide("", (char) (CharKeyA.getConstantC() ^ 0xaa995522), (char) (CharKeyA.getConstantC() ^ 0xaa995556), (char) (CharConstantD.getConstantA() ^ 0xba093ebf))).invoke(null, new Object[]{})).intValue()+stateBase)*stateBase%modulus2 != ((Integer) Class.forName(StringDecoder.decodeNameWide("", (char) (CharConstantD.getConstantA() ^ 0xba093ef0), (char) (CharConstantD.getConstantA() ^ 0xba093ea1), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a4)))
            .getMethod(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantD() ^ 0x9804042b), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a6))).invoke(null, new Object[]{})).intValue()) {
          stateBase = 80;
          offset = ((Integer) Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9aa), (char) (CharKeyA.getConstantC() ^ 0xaa995514))).
              getMethod(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa9955e7), (char) (ConstantSourceB.getConstantD() ^ 0x980404cd))).invoke(null, new Object[]{})).intValue();
        }
        // zero() returns 0, so the division always throws and the stream is built in the handler
        try {
          if (one()/zero() == zero()) {
            return null;
          }
        } catch (Exception exception) {
          try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(key, StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantD() ^ 0x9804049f), (char)
                (ConstantSourceB.getConstantD() ^ 0x980404c1)));

            String transformer = StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa99553f), (char) (ConstantSourceB.getConstantD() ^ 0x980404c9));

            Cipher cipher = Cipher.getInstance(transformer);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            InputStream inputStream = fileInputStream;
            // The cipher is handed over already initialized, so the wrapper needs no key or IV of
            // its own.
            return new DecryptingStream(inputStream, cipher);
          } catch (Exception e) {
            // Only the message is carried over and no cause is attached, so the original exception
            // type is not visible to callers, who see an IOException matching the declared throws
            // clause.
            throw new IOException(e.getMessage());
          }
        }
      }
    } catch (InvocationTargetException e) {
      throw rethrow(e.getCause());
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Serves as both divisor and comparison target in the try blocks; the handlers that build
   * results run only because this returns 0.
   */
  static public int zero() {
    return 0;
  }

  static public int seventeen() {
    return 17;
  }

  /**
   * Numerator in openDecryptingStream's division; the quotient is never produced because the
   * division throws first.
   */
  static public int one() {
    return 1;
  }

  // Throws the given throwable unchanged without declaring checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at run time, so the original throwable propagates with
    // its own type; the RuntimeException return type lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
