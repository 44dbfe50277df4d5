/*
 * A CodeMapper whose carrier-tone method always returns 0; its static select hides CodeMapper's,
 * so CodeTable.select yields a CodeTable.
 */
package app.reflect;

/**
 * Code table of the decoder family. Plainest form: it holds no table and maps nothing.
 */
public abstract class CodeTable extends CodeMapper {
    private static final CodeTable NONE = new CodeTable() { };

    public static CodeTable select(int code) {
        return NONE;
    }

    public int calculateCarrierTone(int value) {
        return 0;
    }
}
