/*
 * Decodes a string by moving each code point forward in its code table by an amount mixed from two
 * keys, its position and a shared character table.
 */
package app.reflect;

public class ModularDecoder extends BaseDecoder {
    public static int modA = 0;
    public static int modValue() {
        return 99;
    }

    public static int modB = 2;
    public static int modC = 61;
    public static int modD = 1;

    @Override
    public String transform(String base, char xorKey, char mask) {
        int[] output = new int[base.length()];
        StringCursor cursor = new StringCursor(base);
        int i = 0;
        while (cursor.hasNext()) {
            int c = cursor.next();
            CodeTable table = CodeTable.select(c);
            int index = table.scanIndex(c);
            // Addition binds before XOR, so this is (2*xorKey + i*mask) XOR a table entry chosen
            // by position; xorKey 2, mask 3 and i 1 give 7 before the XOR.
            int keyVal = (xorKey + xorKey + (i * mask) ^ StringDecoder.getCharTable()[i % StringDecoder.getCharTable().length]);
            int value = table.scanValue(index + keyVal);
            if ((modC + modD) * modC % modB != modA) {
                modA = modValue();
                modC = 80;
            }
            output[i] = value;
            i++;
        }
        return new String(output, 0, i);
    }
}
