/*
 * Walks a string's UTF-16 code units in order, returning each as an int from 0 to 65535. hasNext
 * compares the position with the length taken at construction, and next reads the unit there and
 * advances. Callers check hasNext before next, since next past the end fails in charAt. The static
 * factor, addend, guard and modulus fields are shared by every cursor.
 */
package app.reflect;

/**
 * Walks over the UTF-16 code units of a string, one at a time.
 */
public final class CharCursor {
  public static final int  UPPER_BOUND        = 0xe000;

  public static final int   SURROGATE_HIGH = 0xd800;
  public static final int   SURROGATE_LOW_A = 0xdc00;
  public static final int   SURROGATE_LOW_B = 0xdc00;
  private final int        length;
  private final String     text;
  private int              position;

  public CharCursor(String s) {
    this.text = s;
    // Length is read once; a String cannot change afterwards.
    length = s.length();
  }

  public boolean hasNext() {
    if (validPosition()) {
      // guard bookkeeping only; it does not change the result
      int currentFactor = factor;
      if ((addend + currentFactor) * currentFactor % modulus != guard) {
        prime();
      }
      return true;
    }
    return false;
  }

  public int next() {
    char currentChar = text.charAt(position);
    if (factor * (addend + factor) % modulus != 0) {
      factor = 0x37;
      addend = 0x4f;
    }
    if ((addend + factor) * factor % modulus != guard) {
      factor = nextGuard();
      guard = 5;
    }
    position++;
    return currentChar & 0xffff;
  }

  private boolean validPosition() {
    return position < length;
  }

  private void prime() {
    factor = 0x5e;
    guard = nextGuard();
  }

  public static int nextGuard() {
    return 9;
  }

  public static int addend = 1;
  public static int guard;
  public static int modulus = 2;
  public static int factor = 0x46;
}
