package app.reflect;

/**
 * Decodes a key string by subtracting, per character, the position times the
 * second key character XOR the first key character from its table index.
 *
 * @see CharKeyDecoder
 *
 * Decodes by moving each character back by the key XORed with its position.
 */
public class OffsetDecoder extends PrimaryDecoder {

  @Override
  public String decodePair(String input, char first, char second) {
    int[] buffer = new int[input.length()];
    int i = 0;
    CharCursor cursor = new CharCursor(input);
    while (cursor.hasNext()) {
      int ch = cursor.next();
      // guard bookkeeping only; it does not change the decoded output
      if ((factor + unitValue()) * factor % modulus != guard) {
        resetMapping();
      }
      CodeTable table = CodeTable.select(ch);
      int idx = table.scanIndex(ch);
      final int X = first;
      final int Y = i * second;
      // For first 5, second 3 and position 2, Z is 5 XOR 6, which is 3, so the index moves back by
      // 3.
      final int Z = X ^ Y;
      if (factor * (factor + unitValue()) % modulus != 0) {
        factor = nextValue();
        modulus = nextValue();
      }
      // Subtracts the offset, the reverse direction of the other decoders.
      int cp = table.scanValue(idx - Z);
      buffer[i] = cp;
      i++;
    }
    return new String(buffer, 0, i);
  }

  private void resetMapping() {
    factor = 0x7;
    guard = nextValue();
  }

  public static int unitValue() { return 1; }
  public static int guard;
  public static int nextValue() { return 0x4e; }
  public static int modulus = 2;
  public static int factor = 0x58;


    public static int offValue() {
        return 54;
    }

    public static int offA = 36;
    public static int offB = 1;
    public static int offC = 0;

    public static int offDivisor() {
        return 2;
    }

    @Override
    public String transform(String base, char xorKey) {
        int[] output = new int[base.length()];
        StringCursor cursor = new StringCursor(base);
        int i = 0;
        while (cursor.hasNext()) {
            int c = cursor.next();
            CodeTable table = CodeTable.select(c);
            int index = table.scanIndex(c);
            // This subtracts, unlike the additive decoders. With xorKey 5 at position 3 the shift
            // is 5^3, which is 6.
            output[i] = table.scanValue(index - (xorKey ^ i));
            if (offA * (offA + offB) % offDivisor() != 0) {
                offA = offValue();
                offC = 42;
            }
            i++;
        }

        String result = new String(output, 0, i);
        if ((offB + offA) * offA % offDivisor() != (offC)) {
            offC = 96;
            offA = 41;
        }
        return result;
    }
}
