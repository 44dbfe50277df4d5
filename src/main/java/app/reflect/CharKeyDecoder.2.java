package app.reflect;

/**
 * Decodes a string character by character, shifting each character's index within its code table
 * by a key derived from both key chars and the position.
 */
public class CharKeyDecoder extends BaseDecoder {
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
