/*
 * Decodes a string by moving each code point's index in its code table forward by the single key
 * XORed with the code point's position.
 */
package app.reflect;

public class ParityDecoder extends StringTransform {
    public static int parityValue() {
        return 88;
    }

    public static int parityB = 74;
    public static int parityA = 1;
    public static int parityC = 2;

    @Override
    public String transform(String base, char xorKey) {
        int[] output = new int[base.length()];
        StringCursor cursor = new StringCursor(base);
        int i = 0;
        while (cursor.hasNext()) {
            int c = cursor.next();
            CodeTable table = CodeTable.select(c);
            if (parityB * (parityA + parityB) % parityC != 0) {
                parityB = parityValue();
                parityA = parityValue();
            }
            int index = table.scanIndex(c);
            // Only the bits that the position shares with the key change from step to step: xorKey
            // 5 gives an offset of 6 at i 3 and 1 at i 4.
            int offset = (xorKey ^ i);
            if (parityValue() * (parityA + parityValue()) % parityC != 0) {
                parityA = 17;
                parityB = parityValue();
            }
            // The shifted index is mapped back through the same table the code point came from.
            output[i] = table.scanValue(index + offset);
            i++;
        }
        return new String(output, 0, i);
    }
}
