/*
 * A holder that cannot be instantiated, with one static helper that names an object's class
 * without its package.
 */
package app.reflect;

public final class ClassNameUtils {
    private ClassNameUtils() {
    }

    /** The simple name of an object's class ("null" for none). */
    public static String simpleClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }
}
