/*
 * Carries the prefetch cache settings, a time to live and an on/off flag, built through a builder
 * whose defaults apply unless its public fields are changed before build.
 */
package unnamed;

import java.io.Serializable;

public final class CacheConfig implements Serializable {
    public int timeToLive;
    public boolean enabled;

    public static CacheConfigBuilder builder() {
        return new CacheConfigBuilder();
    }

    CacheConfig(int timeToLive, boolean enabled) {

        this.timeToLive = timeToLive;
        this.enabled = enabled;
    }

    public static final class CacheConfigBuilder {
        /**
         * Defaults to 20 * 60 * 1000 = 1,200,000.
         */
        public int timeToLive = 20 * 60 * 1000;
        public boolean enabled = true;

        public final CacheConfig build() {
            return new CacheConfig(this.timeToLive, this.enabled);
        }
    }
}
