/*
 * Holds one integration's parsed SDK settings: a raw JSON string plus cache, limits, timeout,
 * placement and event-URL settings. Instances come from AdConfigurationBuilder, whose constructor
 * preloads defaults, so a parser such as ConfigParser only overwrites the fields it reads before
 * calling build. The class is Serializable, so a whole configuration can be stored as bytes and
 * read back; the static defaults are not part of that stored state.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object containing the configurations for a given integration
 */
public class AdConfiguration implements Serializable {

    /**
     * Returned by getConfigJson when parsing fails, so every failing call gets this same shared
     * instance.
     */
    private static final JSONObject emptyJson = new JSONObject();
    /**
     * Shared default instances: every configuration built without overrides points at the same
     * objects.
     */
    private static final CacheConfig defaultCacheConfig = CacheConfig.builder().build();
    private static final LimitsConfig defaultLimitsConfig = LimitsConfig.builder().build();
    private static final TimeoutConfig defaultTimeoutConfig = TimeoutConfig.builder().build();
    private static final String tag = AdConfiguration.class.getSimpleName();

    private String configJson;
    public CacheConfig cacheConfig;
    public String baseEventUrl;
    public InMobiConfig inMobiConfig;
    public LimitsConfig limitsConfig;
    // PlacementConfigurations
    public List<PlacementConfig> placements;
    public TimeoutConfig timeoutConfig;

    public static AdConfigurationBuilder builder() {
        return new AdConfigurationBuilder();
    }

    AdConfiguration(String configJson, CacheConfig cacheConfig, String baseEventUrl, InMobiConfig inMobiConfig,
                    LimitsConfig limitsConfig, List<PlacementConfig> placements, TimeoutConfig timeoutConfig) {
        this.configJson = configJson;
        this.cacheConfig = cacheConfig;
        this.baseEventUrl = baseEventUrl;
        this.inMobiConfig = inMobiConfig;
        this.limitsConfig = limitsConfig;
        this.placements = placements;
        this.timeoutConfig = timeoutConfig;
    }

    public final JSONObject getConfigJson() {
        // Parses configJson again on each call; if it is not valid JSON, the empty object is
        // returned instead of an exception.
        JSONObject config = emptyJson;
        try {
            config = new JSONObject(configJson);
        } catch (JSONException ignored) {}
        return config;
    }

    public static final class AdConfigurationBuilder {

        public String configJson;
        public CacheConfig cacheConfig;
        public String baseEventUrl;
        public InMobiConfig inMobiConfig;
        public LimitsConfig limitsConfig;
        // PlacementConfigurations
        public List<PlacementConfig> placements;
        public TimeoutConfig timeoutConfig;

        AdConfigurationBuilder() {
            this.configJson = emptyJson.toString();

            this.cacheConfig = defaultCacheConfig;

            // Template whose ${...} placeholders are filled in for each event before the URL is
            // sent.
            this.baseEventUrl = "https://ads.aerserv.com/as/ev/?&plc=${plc}&rid=${rid}&adid=${adid}&ev=${ev}&sdkv=${sdkv}&eu=${eu}&gdpr_consent=${gdpr_consent}";

            // There is no default here; this stays null unless a parser sets it.
            this.inMobiConfig = null;

            this.limitsConfig = defaultLimitsConfig;

            // PlacementConfigurations
            this.placements = new ArrayList<>();

            this.timeoutConfig = defaultTimeoutConfig;
        }

        /**
         * Passes the builder's field values, including its placements list reference, straight to
         * the constructor, so later additions through the builder also show in the built object.
         */
        public final AdConfiguration build() {
            AdConfiguration adConfiguration = new AdConfiguration(configJson, cacheConfig, baseEventUrl, inMobiConfig,
                    limitsConfig, placements, timeoutConfig);
            return adConfiguration;
        }
    }
}
