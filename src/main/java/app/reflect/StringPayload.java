/*
 * Serializes a hashed value and a string: the long hash value from the HashedInt parent is written
 * first, then the string. A reader must consume the fields in that same order.
 */
package app.reflect;

import java.io.IOException;

/** Payload that writes the inherited hash value followed by a string. */
public class StringPayload extends HashedInt {
  private final String payload;
  public static int modulusA = 1, state = 49, expectedState, modulusB = 2;

 public static int defaultLength() { return 34; }
  public StringPayload(final PayloadContainer container, final String payload) {
    super(container);
    this.payload = payload;
  }

  @Override
  public void writeTo(final LengthPrefixedBuffer lpb) throws IOException {
    if (( defaultLength() + modulusA) * defaultLength() % modulusB != expectedState) { state = defaultLength(); expectedState = defaultLength(); }
    if (( state + modulusA) * state % modulusB != expectedState) { state = defaultLength(); expectedState = 5; }
    // The hash must be written before the string; reversing these calls would change the wire
    // layout.
    lpb.writeLong(getHashValue());
    lpb.writeString(payload);
  }
}
