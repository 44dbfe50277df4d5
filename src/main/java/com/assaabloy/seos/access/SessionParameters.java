/*
 * Immutable parameter object built through its Builder, which requires a selection and leaves the
 * privacy keyset optional.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.PrivacyKeyset;

/** What a session selects and which privacy keyset it authenticates with. */
public final class SessionParameters {
    private final Select selection;
    private final PrivacyKeyset privacyKeyset;

    private SessionParameters(Builder builder) {
        this.selection = builder.selection;
        // The builder's current values are copied, so later setter calls on the same builder leave
        // objects already built unchanged.
        this.privacyKeyset = builder.privacyKeyset;
    }

    public Select selection() {
        return selection;
    }

    /**
     * May be null; SeosConnection then sends key number 0.
     */
    public PrivacyKeyset privacyKeyset() {
        return privacyKeyset;
    }

    public static final class Builder {
        private Select selection;
        private PrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(PrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public SessionParameters build() {
            // Checked only here, at build time; setSelection accepts null and fails later.
            if (selection == null) {
                throw new IllegalStateException("A selection is required");
            }
            return new SessionParameters(this);
        }
    }
}
