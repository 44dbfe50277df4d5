/*
 * Holds four retry values: retries, timeout, maxAttempts and the TimeUnit that timeout is measured
 * in. Values are set only through Builder, whose fields start at the defaults and whose setters
 * return the builder for chaining.
 */
package app.reflect;

import java.util.concurrent.TimeUnit;

/**
 * Immutable retry settings, built with {@link Builder}.
 */
public final class RetryConfig {
    private final int retries;
    private final int timeout;
    private final int maxAttempts;
    private final java.util.concurrent.TimeUnit timeUnit;

    private RetryConfig(int retries, int timeout, int maxAttempts, java.util.concurrent.TimeUnit timeUnit) {
        this.retries = retries;
        this.timeout = timeout;
        this.maxAttempts = maxAttempts;
        this.timeUnit = timeUnit;
    }

    public static RetryConfig defaultConfig() {
        return new Builder().build();
    }

    public int getRetries() {
        return retries;
    }


    public int getTimeout() {
        return timeout;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public java.util.concurrent.TimeUnit getTimeUnit() {
        return timeUnit;
    }


    public static final class Builder {
        private int retries = DEFAULT_RETRIES;
        private int timeout = DEFAULT_TIMEOUT;
        private int maxAttempts = DEFAULT_MAX_ATTEMPTS;
        private java.util.concurrent.TimeUnit timeUnit = DEFAULT_TIME_UNIT;
        private static final int DEFAULT_RETRIES = 2;
        /**
         * With the default unit this is 3000 ms. Calling only setTimeUnit(TimeUnit.SECONDS) would
         * turn it into 3000 seconds, so the timeout and unit are usually set together.
         */
        private static final int DEFAULT_TIMEOUT = 3000;
        private static final int DEFAULT_MAX_ATTEMPTS = 3;
        private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;


        public Builder setTimeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        /**
         * Each call returns a new snapshot, so a builder can be changed after build without
         * affecting configs it already produced. Setters do no range checks, so zero or negative
         * values pass through unchanged.
         */
        public RetryConfig build() {
            return new RetryConfig(retries, timeout, maxAttempts, timeUnit);
        }

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setMaxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }
    }


}
