/*
 * Exposes one short count value of a runtime configuration.
 */
package app.reflect;

/** A configuration of the card runtime: its count. */
public interface ConfigProvider {
    short getCount();
}
