// Stand-in for androidx.security.crypto.MasterKey (security-crypto). The real class needs the
// AndroidKeyStore, which neither Robolectric nor a plain JVM has. Holds the alias and scheme only;
// shared by app/reflect and the push SDK. See README.
package androidx.security.crypto;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class MasterKey {
    public static final String DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_";

    public enum KeyScheme { AES256_GCM }

    private final String alias;
    private final KeyScheme scheme;

    MasterKey(String alias, KeyScheme scheme) {
        this.alias = alias;
        this.scheme = scheme;
    }

    public String getKeyAlias() {
        return alias;
    }

    public KeyScheme getKeyScheme() {
        return scheme;
    }

    public static final class Builder {
        private final String alias;
        private KeyScheme scheme = KeyScheme.AES256_GCM;

        public Builder(Context context) {
            this(context, DEFAULT_MASTER_KEY_ALIAS);
        }

        public Builder(Context context, String alias) {
            this.alias = alias;
        }

        public Builder setKeyScheme(KeyScheme scheme) {
            this.scheme = scheme;
            return this;
        }

        /**
         * Builds even if setKeyScheme was never called (AES256_GCM by default), where the real
         * build on API 23 and up throws.
         */
        public MasterKey build() throws GeneralSecurityException, IOException {
            return new MasterKey(alias, scheme);
        }
    }
}
