/*
 * Carries request limits, a maximum number of concurrent requests and of retries, built through a
 * builder with defaults.
 */
package unnamed;

import java.io.Serializable;

public final class LimitsConfig implements Serializable {
    public int maxConcurrentRequests;
    public int maxRetries;

    public static LimitsConfigBuilder builder() {
        return new LimitsConfigBuilder();
    }

    LimitsConfig(int maxConcurrentRequests, int maxRetries) {
        this.maxConcurrentRequests = maxConcurrentRequests;
        this.maxRetries = maxRetries;

    }

    public static final class LimitsConfigBuilder {
        /**
         * Defaults are one request at a time and four retries unless the builder fields are
         * changed.
         */
        public int maxConcurrentRequests = 1;
        public int maxRetries = 4;

        public final LimitsConfig build() {
            return new LimitsConfig(this.maxConcurrentRequests, this.maxRetries);
        }
    }
}
