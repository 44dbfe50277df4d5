/*
 * Supplies the card profile that uses the built-in default key: prepare does nothing, and each
 * getKeyBytes call returns ArrayUtils.copy of DEFAULT_KEY.
 */
package app.reflect;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/** The card profile of the secure element's sessions: the one allowed to use the built-in default key. */
public class SessionKeys extends CardProfile {
    @Override
    public void prepare() {
        // the default key is fixed: nothing to derive
    }

    @Override
    public byte[] getKeyBytes() {
        return ArrayUtils.copy(DEFAULT_KEY);
    }
}
