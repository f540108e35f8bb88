/*
 * Holds the timeout values for an integration, with two builders that share the same defaults.
 * TimeoutConfigBuilder derives fallbackTimeout from step3rTimeout at build time, while
 * DefaultTimeoutConfigBuilder keeps the preset fallback of 15000 as it is. Both pass all ten
 * values by position to the package-private constructor, so the argument order must match its
 * parameter list.
 */
package unnamed;

import java.io.Serializable;

/**
 * Configuration object holding timeout values
 */
public final class TimeoutConfig implements Serializable {

    public int bitmapTimeout;
    private int loadTimeout;
    private int showTimeout;
    public int step1aTimeout;
    public int step1bTimeout;
    public int step2uTimeout;
    public int step3rTimeout;
    public int step4sTimeout;
    /**
     * Defaults to 6300 in both builders; like the other parsed timeouts, ConfigParser raises it to
     * at least 1000.
     */
    public int requestTimeout;
    public int fallbackTimeout;

    public static TimeoutConfigBuilder builder() {
        return new TimeoutConfigBuilder();
    }

    public static DefaultTimeoutConfigBuilder defaultBuilder() {
        return new DefaultTimeoutConfigBuilder();
    }

    TimeoutConfig(int bitmapTimeout, int loadTimeout, int showTimeout, int step1aTimeout, int step1bTimeout,
                  int step2uTimeout, int step3rTimeout, int step4sTimeout, int requestTimeout, int fallbackTimeout) {
        this.bitmapTimeout = bitmapTimeout;
        this.loadTimeout = loadTimeout;
        this.showTimeout = showTimeout;
        this.step1aTimeout = step1aTimeout;
        this.step1bTimeout = step1bTimeout;
        this.step2uTimeout = step2uTimeout;
        this.step3rTimeout = step3rTimeout;
        this.step4sTimeout = step4sTimeout;
        this.requestTimeout = requestTimeout;
        this.fallbackTimeout = fallbackTimeout;
    }

    /**
     * Produces the plain defaults with no derived values; fallbackTimeout stays 15000 whatever
     * step3rTimeout is set to.
     */
    public final static class DefaultTimeoutConfigBuilder {
        public int bitmapTimeout;
        private int loadTimeout;
        private int showTimeout;
        public int step1aTimeout;
        public int step1bTimeout;
        public int step2uTimeout;
        public int step3rTimeout;
        public int step4sTimeout;
        public int requestTimeout;
        public int fallbackTimeout;

        public DefaultTimeoutConfigBuilder() {
            this.bitmapTimeout = 5000;
            this.loadTimeout = 20000;
            this.showTimeout = 8000;
            this.step1aTimeout = 15000;
            this.step1bTimeout = 15000;
            this.step2uTimeout = 15000;
            this.step3rTimeout = 15000;
            this.step4sTimeout = 15000;
            this.requestTimeout = 6300;
            this.fallbackTimeout = 15000;
        }

        public final TimeoutConfig build() {
            return new TimeoutConfig(bitmapTimeout, loadTimeout, showTimeout, step1aTimeout, step1bTimeout,
                    step2uTimeout, step3rTimeout, step4sTimeout, requestTimeout, fallbackTimeout);
        }
    }

    public final static class TimeoutConfigBuilder {
        public int bitmapTimeout;
        public int loadTimeout;
        public int showTimeout;
        public int step1aTimeout;
        public int step1bTimeout;
        public int step2uTimeout;
        public int step3rTimeout;
        public int step4sTimeout;
        public int requestTimeout;
        /**
         * This field is private, so code outside TimeoutConfig cannot set it, and build decides
         * its value.
         */
        private int fallbackTimeout;

        public TimeoutConfigBuilder() {
            this.bitmapTimeout = 5000;
            this.loadTimeout = 20000;
            this.showTimeout = 8000;
            this.step1aTimeout = 15000;
            this.step1bTimeout = 15000;
            this.step2uTimeout = 15000;
            this.step3rTimeout = 15000;
            this.step4sTimeout = 15000;
            this.requestTimeout = 6300;
            this.fallbackTimeout = 15000;
        }

        public final TimeoutConfig build() {

            // A fallback still at 15000, or equal to 1000, is replaced by step3rTimeout. Since the
            // field starts at 15000, a first build always copies step3r: a step3r of 2000 gives a
            // fallback of 2000, and the default gives 15000.
            if (this.fallbackTimeout == 15000 || this.fallbackTimeout == 1000) {
                // This changes the builder itself, so a later build on the same builder sees the
                // copied value rather than 15000.
                this.fallbackTimeout = this.step3rTimeout;
            }

            return new TimeoutConfig(bitmapTimeout, loadTimeout, showTimeout, step1aTimeout, step1bTimeout,
                    step2uTimeout, step3rTimeout, step4sTimeout, requestTimeout, fallbackTimeout);
        }
    }
}
