package app.reflect;

/**
 * Decodes a key string by shifting each character's table index by three times
 * the key character plus the character position.
 *
 * @see OffsetDecoder
 *
 * Decodes a string character by character, shifting each character's index within its code table
 * by a key derived from both key chars and the position.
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


    public static int evenDivisor() {
        return 2;
    }

    public static int unit() {
        return 1;
    }

    public static int keyA = 2;
    public static int keyB = 18;
    public static int keyC = 1;

    @Override
    public String transform(String base, char xorKey, char offset) {
        // Sized to the input length, so the output never holds more code points than the input has
        // characters.
        int[] output = new int[base.length()];
        StringCursor cursor = new StringCursor(base);
        int i = 0;
        if (keyB * (keyC + keyB) % evenDivisor() != (0)) {
            keyB = 17;
            keyC = (int) 'a';
        }

        while (cursor.hasNext()) {
            int c = cursor.next();
            CodeTable table = CodeTable.select(c);
            int index = table.scanIndex(c);
            // For example, xorKey 'd' (100), offset 'a' (97) and position 2 give a shift of 5.
            int keyChar = (xorKey + i - offset);
            output[i] = table.scanValue(index + keyChar);
            i++;
        }

        // Only the first i entries are filled, so the String is built from exactly that many code
        // points.
        String result = new String(output, 0, i);
        if (keyB * (keyB + unit()) % keyA != 0) {
            keyA = 59;
            keyB = 4;
        }
        return result;
    }
}
