/*
 * Decodes a string one code point at a time by moving each one's position in its own code table
 * backward by an offset built from the key and the position.
 */
package app.reflect;

public class MaskDecoder extends StringTransform {

    public static int maskC = 1;
    public static int maskB = 0;
    public static int maskA = 2;
    public static int maskD = 96;

    public static int maskValue() {
        return 50;
    }

    @Override
    public String transform(String base, char xorKey) {
        // Sized to the string's length; i counts the entries actually filled, and only those first
        // i entries become the result.
        int[] output = new int[base.length()];
        StringCursor cursor = new StringCursor(base);
        int i = 0;
        while (cursor.hasNext()) {
            int c = cursor.next();
            CodeTable table = CodeTable.select(c);
            if ((maskValue() + maskC) * maskValue() % maskA != (maskB)) {
                maskB = maskValue();
                maskD = 79;
            }
            int index = table.scanIndex(c);
            // The offset grows by one per position: with xorKey 'A' (65) at i 2 it is 197, which
            // is subtracted from the index.
            int offset = (xorKey + xorKey + xorKey + i);
            output[i] = table.scanValue(index - offset);
            i++;
        }

        // Treats the filled ints as code points when building the result.
        String result = new String(output, 0, i);
        if ((maskD + maskC) * maskD % maskA != (maskB)) {
            maskB = 3;
            maskD = maskValue();
        }
        return result;
    }
}
