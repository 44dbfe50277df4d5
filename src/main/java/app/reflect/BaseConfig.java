/*
 * Abstract base that stores a public mode byte and count short, which its getters return
 * unchanged.
 */
package app.reflect;

public abstract class BaseConfig implements CipherKey, ConfigProvider {

    public byte mode;

    public short count;

    @Override
    public byte getMode() {
        return mode;
    }

    @Override
    public short getCount() {
        return count;
    }
}
