package app.reflect;

/**
 * Decodes a key string by shifting each character's table index by the first
 * key character, the character position and the second key character.
 *
 * @see OffsetDecoder
 */
public class PairKeyDecoder extends PrimaryDecoder {

  @Override
  public String decodePair(String input, char seed, char interval) {
    int[] out = new int[input.length()];
    int position = 0;
    CharCursor cursor = new CharCursor(input);
    int current = start;
    // guard bookkeeping only; it does not change the decoded output
    if ((addend + current) * current % modulus != guard) {
      start = resetValue();
      guard = resetValue();
    }
    while (cursor.hasNext()) {
      current = start;
      // Same consecutive-product test; it cannot be odd while addend stays 1 and modulus 2.
      int useOldOffset = current * (addend + current);
      if (useOldOffset % modulus != 0) {
        start = 0x4d;
        guard = resetValue();
      }
      int ch = cursor.next();
      CodeTable table = CodeTable.select(ch);
      int idx = table.scanIndex(ch);
      // Index offset is seed plus position plus interval, e.g. seed 10, position 1, interval 5
      // gives 16.
      out[position] = table.scanValue(idx + (seed + position) + interval);
      position++;
    }
    return new String(out, 0, position);
  }


  public static int addend = 1;
  public static int start = 0x52;
  public static int guard;
  public static int modulus = 2;
  public static int resetValue() { return 0x21; }
}
