/*
 * Immutable configuration built only through Builder, which requires an application id and
 * description and leaves the environment optional. The constructor copies the values out of the
 * builder, so later setter calls do not change a configuration already built.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.tsm.Environment;

/** How the app identifies itself to the key server, and which server it uses. */
public final class ApiConfiguration {
    private final String applicationId;
    private final String applicationDescription;
    private final Environment environment;

    private ApiConfiguration(Builder builder) {
        this.applicationId = builder.applicationId;
        this.applicationDescription = builder.applicationDescription;
        this.environment = builder.environment;
    }

    public String applicationId() {
        return applicationId;
    }

    public String applicationDescription() {
        return applicationDescription;
    }

    /** The id push notifications are addressed to: the application id. */
    public String appIdForNotification() {
        return applicationId;
    }

    /** The server to use, or null to take it from the invitation code. */
    public Environment environment() {
        return environment;
    }

    public static final class Builder {
        private String applicationId;
        private String applicationDescription;
        private Environment environment;

        /**
         * Setters accept anything, null included, and return the builder for chaining; checks wait
         * for build.
         */
        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public ApiConfiguration build() {
            // trim makes whitespace-only text count as missing, e.g. "  " fails; the id is checked
            // first, so with both missing the message names the id.
            if (applicationId == null || applicationId.trim().isEmpty()) {
                throw new IllegalArgumentException("An application id is required");
            }
            if (applicationDescription == null || applicationDescription.trim().isEmpty()) {
                throw new IllegalArgumentException("An application description is required");
            }
            // The environment is never checked and may be null.
            return new ApiConfiguration(this);
        }
    }
}
