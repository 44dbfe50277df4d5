/*
 * Holds the options of an endpoint setup: a Builder collects them and build() copies them into the
 * configuration. The properties array is cloned when the builder receives it, again in the
 * constructor, and on every read, so no caller ever holds the stored array.
 */
package com.assaabloy.mobilekeys.api;

/** Options of an endpoint setup: the properties reported to the server, and an optional AKE key. */
public final class EndpointSetupConfiguration {
    private final ApplicationProperty[] applicationProperties;
    private final byte[] setupAkeKey;

    private EndpointSetupConfiguration(Builder builder) {
        // Cloning here means a builder that is reused after build() cannot change this
        // configuration's properties.
        this.applicationProperties = builder.applicationProperties.clone();
        this.setupAkeKey = builder.setupAkeKey;
    }

    public ApplicationProperty[] applicationProperties() {
        return applicationProperties.clone();
    }

    public byte[] setupAkeKey() {
        return setupAkeKey;
    }

    public static final class Builder {
        /**
         * Starts empty, so a configuration built without properties reports a zero-length array,
         * never null.
         */
        private ApplicationProperty[] applicationProperties = new ApplicationProperty[0];
        private byte[] setupAkeKey;

        public Builder setApplicationProperties(ApplicationProperty... applicationProperties) {
            if (applicationProperties == null) {
                throw new IllegalArgumentException("Application properties must not be null");
            }
            // Every element is checked before anything is stored, so a rejected call leaves the
            // earlier properties in place.
            for (ApplicationProperty property : applicationProperties) {
                if (property == null) {
                    throw new IllegalArgumentException("Application properties must not contain null");
                }
            }
            this.applicationProperties = applicationProperties.clone();
            return this;
        }

        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration(this);
        }
    }
}
