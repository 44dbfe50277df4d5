package app.reflect;

/**
 * Decodes a key string by shifting each character's table index by three times
 * the key character plus the character position.
 *
 * @see OffsetDecoder
 */
public class CharKeyDecoder extends TextMapper {

  @Override
  public String decodeKey(String input, char first) {
    // One output value per UTF-16 unit, so input length is always enough room.
    int[] buffer = new int[input.length()];
    CharCursor cursor = new CharCursor(input);
    int i = 0;
    while (cursor.hasNext()) {
      int ch = cursor.next();
      CodeTable table = CodeTable.select(ch);
      int idx = table.scanIndex(ch);
      // Index offset is three times first plus the position, e.g. first 'A' (65) at position 2
      // gives 197.
      int code = table.scanValue(idx + (first + first + first + i));
      // guard bookkeeping only; it does not change the decoded output
      int currentFactor = factor;
      // With addend 1 and modulus 2, (1+f)*f is a product of consecutive integers, so it is even
      // and this only fires if guard is nonzero.
      if ((addend + currentFactor) * currentFactor % modulus != guard) {
        factor = 51;
        guard = resetGuard();
      }
      buffer[i] = code;
      i++;
    }
    // Only the filled part of the buffer becomes the result.
    return new String(buffer, 0, i);
  }

  public static int resetGuard() { return 0x48; }
  public static int zeroValue() { return 0; }
  public static int addend = 1;
  public static int guard;
  public static int modulus = 2;
  public static int factor = 0x43;
  public static int modulusValue() { return 2; }
}
