package app.reflect;

/**
 * Decodes by moving each character back by the key XORed with its position.
 */
public class OffsetDecoder extends StringTransform {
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
