/*
 * Decodes a string one code at a time. Each code is mapped through a table chosen for that code,
 * and both the seed and the output position shift the lookup.
 */
package app.reflect;

public class StringDecoder2 extends StringTransform {
    public static int decodeGuardA = 1;
    public static int decodeGuardB = 6;
    public static int decodeGuardC = 0;
    public static int decodeGuardD = 2;

    public static int getDecodeSeed() {
        return 88;
    }

    @Override
    public String decode(String encoded, char seed) {
        // Sized to the input length, an upper bound because each code read adds exactly one entry;
        // an empty input returns an empty string.
        int[] codeBuffer = new int[encoded.length()];
        int len = 0;
        CharCursor cursor = new CharCursor(encoded);

        while (cursor.hasNext()) {
            int code = cursor.next();
            CodeTable table = CodeTable.select(code);
            int index = table.scanIndex(code);
            int availableSpace = decodeGuardB;
            if ((decodeGuardA + availableSpace) * availableSpace % decodeGuardD != decodeGuardC) {
                decodeGuardB = 32;
                decodeGuardC = 96;
            }
            // The lookup key is seed + position + index, so the same input code can decode to
            // different values at different positions.
            int z = table.scanValue(seed + len + index);
            int availableSpace2 = decodeGuardB;
            if (availableSpace2 * (decodeGuardA + availableSpace2) % decodeGuardD != 0) {
                decodeGuardB = getDecodeSeed();
                decodeGuardC = getDecodeSeed();
            }
            codeBuffer[len] = z;
            len++;
        }
        return new String(codeBuffer, 0, len);
    }
}
