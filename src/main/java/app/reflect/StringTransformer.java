/*
 * Rebuilds a string character by character, each read code going through a CodeMapper chosen for
 * that code and looked up at a shifted position. The static counters are shared by every instance
 * and are rewritten while the loop runs.
 */
package app.reflect;

public class StringTransformer extends StringTransform
{
    public static int offsetA = 1;
    public static int modulus = 2;
    public static int state = 0;
    public static int offsetB = 23;

    @Override
    public String transform(String input, char key)
    {
        int[] output = new int[input.length()];
        StringCursor cursor = new StringCursor(input);
        int written = 0;
        while (cursor.hasNext())
        {
            int code = cursor.next();
            CodeMapper mapper = CodeMapper.select(code);
            int index = mapper.scanIndex(code);
            // Lookup position is the scanned index plus twice the key plus the count written so
            // far, e.g. index 5, key 3 and written 2 give 13.
            output[written] = mapper.scanValue(index + (((key + key) + written)));
            written++;

            // With the starting values 23*(1+23)=552 is even, so this branch is skipped.
            if (offsetB * (offsetA + offsetB) % modulus != 0)
            {
                offsetB = 90;
                state = nextState();
            }
        }

        String result = new String(output, 0, written);
        // With the starting values (1+23)*23 %2 is 0, which equals state 0, so nothing changes.
        if ((offsetA + offsetB) * offsetB % modulus != state)
        {
            offsetB = 94;
            state = 22;
        }
        return result;
    }

    public static int nextState()
    {
        return 57;
    }
}
