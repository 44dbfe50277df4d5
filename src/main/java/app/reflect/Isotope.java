/*
 * getConstantB is static and stateless, so its result never varies between calls.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class Isotope {
    public static int getConstantB() {
        return 0;
    }
}
