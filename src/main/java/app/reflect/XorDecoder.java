/*
 * Decodes a string by moving each code point's index in its code table forward by an offset built
 * from the key, the position and a shared character table.
 */
package app.reflect;

public class XorDecoder extends StringTransform {
    public static int limitValue() {
        return 61;
    }

    public static int limit = 91;
    public static int modulus = 2;
    public static int step = 1;

    @Override
    public String transform(String base, char xorKey) {
        int[] output = new int[base.length()];
        StringCursor cursor = new StringCursor(base);
        int i = 0;
        while (cursor.hasNext()) {
            int c = cursor.next();
            CodeTable table = CodeTable.select(c);
            int charIndex = table.scanIndex(c);
            // The shared table is cycled by position, so position i uses the entry at i modulo the
            // table's length.
            char keyChar = StringDecoder.getCharTable()[i % StringDecoder.getCharTable().length];
            // XORs the table character with twice the key plus the position: xorKey 10 at i 1 XORs
            // it with 21.
            int offset = (keyChar ^ (xorKey + xorKey + i));
            if ((limit + step) * limit % modulus != 0) {
                if (limit * (step + limit) % modulus != 0) {
                    step = 94;
                    limit = 13;
                }
                step = 10;
                limit = limitValue();
            }
            output[i] = table.scanValue(charIndex + offset);
            i++;
        }
        return new String(output, 0, i);
    }
}
