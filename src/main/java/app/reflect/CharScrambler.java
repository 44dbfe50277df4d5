package app.reflect;

/**
 * CharScrambler — decodes an obfuscated string by shifting each code point
 * through the {@link CodeTable} selected for it.
 * The static fields and the checks on them never affect the output.
 */
public class CharScrambler extends PrimaryDecoder {

    public static int scrambleSeedA = 2;
    public static int scrambleSeedB;
    public static int scrambleStepA = 1;
    public static int scrambleStepB = 75;

    public static int zero() { return 0; }
    public static int one() { return 1; }
    public static int ninetyNine() { return 99; }

    @Override
    public String decode(String input, char highByte, char lowByte) {
        // One slot per input char; count tracks how many slots are filled and bounds the result.
        int[] buffer = new int[input.length()];
        CharCursor cursor = new CharCursor(input);
        int count = 0;
        while (cursor.hasNext()) {
            int ch = cursor.next();
            CodeTable driver = CodeTable.select(ch);
            int pos = driver.scanIndex(ch);
            if ((ninetyNine() + one()) * ninetyNine() % scrambleSeedA != scrambleSeedB) {
                scrambleStepB = 97;
                scrambleSeedB = ninetyNine();
            }
            // shift back by both keys and the character's position
            buffer[count] = driver.scanValue(pos - (highByte + count) - lowByte);
            if ((scrambleStepB + scrambleStepA) * scrambleStepB % scrambleSeedA != zero()) {
                scrambleStepB = ninetyNine();
                scrambleStepA = 39;
            }
            count++;
        }
        return new String(buffer, 0, count);
    }
}
