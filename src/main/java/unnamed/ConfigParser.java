/*
 * Converts the server's configuration JSON into an AdConfiguration, returning null if any required
 * section or field is absent or has the wrong type. parseConfig reads the top-level sections,
 * clamps limits and timeouts to minimums, and hands the nested account section to
 * parseInMobiConfig and each placement entry to parsePlacementConfig. A failure in a single
 * placement only drops that placement, while a failure anywhere else aborts the whole parse.
 * Values are assembled through the AdConfiguration, CacheConfig, LimitsConfig and TimeoutConfig
 * builders, so any builder field this parser does not set keeps its default.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    private static final String tag = ConfigParser.class.getSimpleName();

    /**
     * Parses the SDK configuration, returning null when a required field cannot be parsed.
     */
    public static AdConfiguration parseConfig(JSONObject config) {

        // A null input gives null, the same result as a malformed one.
        if (config == null) { return null; }

        AdConfiguration.AdConfigurationBuilder builder;

        try {
            // Each getX call throws JSONException when its key is missing or has the wrong type,
            // so all seven sections are required, and any gap makes parseConfig return null.
            JSONObject adapterConfiguration = config.getJSONObject("adapterConfigurationLists");
            // One named adapter entry is removed from the lists before they are stored as
            // configJson, so getConfigJson never returns it.
            adapterConfiguration.remove("InMobi");
            JSONObject adConfiguration = config.getJSONObject("ad");
            String baseEventUrl = config.getString("baseEventUrl");
            JSONObject inMobiConfiguration = config.getJSONObject("inMobi");
            JSONObject limitsConfiguration = config.getJSONObject("limits");
            JSONArray placementConfigurations = config.getJSONArray("placements");
            JSONObject timeoutConfiguration = config.getJSONObject("timeouts");

            builder = AdConfiguration.builder();
            builder.configJson = adapterConfiguration.toString();
            builder.baseEventUrl = baseEventUrl;

            // AdConfiguration is required for all integration types
            if (adConfiguration != null) {
                // adCacheExpiration and refreshEnabled are both required; if either is missing,
                // the whole parse fails.
                int adCacheExpiration = adConfiguration.getInt("adCacheExpiration");
                boolean refreshEnabled = adConfiguration.getBoolean("refreshEnabled");

                CacheConfig.CacheConfigBuilder cacheConfigBuilder = CacheConfig.builder();

                cacheConfigBuilder.adCacheExpiration = adCacheExpiration;
                cacheConfigBuilder.refreshEnabled = refreshEnabled;

                builder.cacheConfig = cacheConfigBuilder.build();

                builder.baseEventUrl = baseEventUrl;

                // The nested account section is required too: parseInMobiConfig throws on any
                // missing field, which aborts parsing here.
                builder.inMobiConfig = ConfigParser.parseInMobiConfig(inMobiConfiguration);

                // LimitsConfig are required for all integration types (no null)
                if (limitsConfiguration == null) {
                    throw new JSONException("Unable to parse null limit field.");
                }
                int cellular = limitsConfiguration.getInt("cellular");
                int wifi = limitsConfiguration.getInt("wifi");
                LimitsConfig.LimitsConfigBuilder limitsConfigBuilder = LimitsConfig.builder();

                // Negative limits are clamped to zero, e.g. a cellular value of -5 is stored as 0,
                // while large values pass unchanged.
                if (cellular < 0) {cellular = 0;}
                limitsConfigBuilder.cellular = cellular;

                if (wifi < 0) {wifi = 0;}
                limitsConfigBuilder.wifi = wifi;

                builder.limitsConfig = limitsConfigBuilder.build();

                // a placement that fails to parse is skipped
                if (placementConfigurations != null) {
                    // Each placement is parsed on its own; one missing id, prefetchEnabled or
                    // asplcids is skipped, and the rest are still added in array order.
                    for (int i = 0; i < placementConfigurations.length(); i++) {
                        try {
                            PlacementConfig placementConfig = ConfigParser.parsePlacementConfig(placementConfigurations.getJSONObject(i));
                            builder.placements.add(placementConfig);
                        } catch (JSONException e) {
                        }
                    }
                }

                // TimeoutConfig are required for all integration types
                if (timeoutConfiguration != null) {
                    // The nested unified object and all nine timeout values are required.
                    JSONObject unifiedObj = timeoutConfiguration.getJSONObject("unified");
                    int bitmap = timeoutConfiguration.getInt("bitmap");
                    int load = timeoutConfiguration.getInt("load");
                    int show = timeoutConfiguration.getInt("show");
                    int step1a = unifiedObj.getInt("step1a");
                    int step1b = unifiedObj.getInt("step1b");
                    int step2u = unifiedObj.getInt("step2u");
                    int step3r = unifiedObj.getInt("step3r");
                    int step4s = unifiedObj.getInt("step4s");
                    int request = timeoutConfiguration.getInt("request");

                    TimeoutConfig.TimeoutConfigBuilder timeoutConfigBuilder = TimeoutConfig.builder();

                    // Every timeout below 1000 is raised to 1000, e.g. a load of 250 becomes 1000
                    // while 4000 stays 4000, so no parsed timeout is under 1000.
                    if (bitmap < 1000) { bitmap = 1000; }
                    timeoutConfigBuilder.bitmapTimeout = bitmap;

                    if (load < 1000) { load = 1000; }
                    timeoutConfigBuilder.loadTimeout = load;

                    if (show < 1000) { show = 1000; }
                    timeoutConfigBuilder.showTimeout = show;

                    if (step1a < 1000) { step1a = 1000; }
                    timeoutConfigBuilder.step1aTimeout = step1a;

                    if (step1b < 1000) { step1b = 1000; }
                    timeoutConfigBuilder.step1bTimeout = step1b;

                    if (step2u < 1000) { step2u = 1000; }
                    timeoutConfigBuilder.step2uTimeout = step2u;

                    if (step3r < 1000) { step3r = 1000; }
                    timeoutConfigBuilder.step3rTimeout = step3r;

                    if (step4s < 1000) { step4s = 1000; }
                    timeoutConfigBuilder.step4sTimeout = step4s;

                    if (request < 1000) { request = 1000; }
                    timeoutConfigBuilder.requestTimeout = request;

                    // TimeoutConfigBuilder.build sets fallbackTimeout from step3rTimeout, because
                    // this parser cannot reach the builder's private fallback field.
                    builder.timeoutConfig = timeoutConfigBuilder.build();
                } else {
                    throw new JSONException("Unable to parse nul timeouts field.");
                }
            } else {
                throw new JSONException("Unable to parse adConfiguration");
            }
        } catch (JSONException e) {
            // Any JSONException, including those thrown deliberately above, discards the partly
            // filled builder and yields null.
            return null;
        }

        return builder.build();
    }

    /**
     * Builds the account-level configuration from its section. ext is kept as a JSON string, and
     * inMobiAccountId, placements and regs with its three booleans are required; any missing
     * required part throws to the caller.
     */
    private static InMobiConfig parseInMobiConfig(JSONObject inMobiConfig) throws JSONException {
        if (inMobiConfig == null) {
            throw new JSONException("Unable to parse null InMobiConfigurations field.");
        } else {
            JSONObject ext = inMobiConfig.getJSONObject("ext");
            String accountId = inMobiConfig.getString("inMobiAccountId");

            InMobiConfig.InMobiConfigBuilder inMobiConfigBuilder = InMobiConfig.newBuilder(accountId);
            inMobiConfigBuilder.json = ext.toString();

            JSONArray placements = inMobiConfig.getJSONArray("placements");

            // parse each placement but keep going on failure cases
            if (placements != null) {
                // Entries that are not JSON objects are skipped. An object missing either id still
                // yields a mapping with that side left null, so an entry holding only the second
                // id gives a mapping whose first id is null.
                for (int i = 0; i < placements.length(); i++) {
                    try {
                        JSONObject object = placements.getJSONObject(i);
                        if (object != null) {
                            String aerServPlacement = null;
                            Long inMobiPlacement = null;

                            try {
                                // The id is read as a number and kept as its decimal string.
                                aerServPlacement = Long.toString(object.getLong("aerServPlacementId"));
                            } catch (JSONException e) {}

                            try {
                                inMobiPlacement = object.getLong("inMobiPlacementId");
                            } catch (JSONException e) {}

                            PlacementMapping.PlacementMappingBuilder placementMappingBuilder = PlacementMapping.builder();
                            placementMappingBuilder.aerServPlacementId = aerServPlacement;
                            placementMappingBuilder.inMobiPlacementId = inMobiPlacement;

                            PlacementMapping mapping = new PlacementMapping(placementMappingBuilder.aerServPlacementId,
                                    placementMappingBuilder.inMobiPlacementId);
                            inMobiConfigBuilder.placements.add(mapping);
                        }

                    } catch (JSONException e) {
                    }
                }
            }

            // regs is read after the placements, so a missing regs still throws and discards the
            // mappings gathered above.
            JSONObject regsObject = inMobiConfig.getJSONObject("regs");
            boolean gdpr = regsObject.getBoolean("gdpr");
            boolean coppa = regsObject.getBoolean("coppa");
            boolean childDirected = regsObject.getBoolean("childDirected");

            InMobiConfig.RegsConfig.RegsConfigBuilder regsConfigurationBuilder = InMobiConfig.RegsConfig.builder();
            regsConfigurationBuilder.gdpr = gdpr;
            regsConfigurationBuilder.coppa = coppa;
            regsConfigurationBuilder.childDirected = childDirected;

            inMobiConfigBuilder.regsConfig = regsConfigurationBuilder.build();

            return new InMobiConfig(inMobiConfigBuilder.regsConfig, inMobiConfigBuilder.json,
                    inMobiConfigBuilder.accountId, inMobiConfigBuilder.placements);
        }
    }

    /**
     * Parses one placement entry: id and prefetchEnabled are required, asplcids must be an array
     * of numbers, and the APS price list is optional. Any JSONException propagates, so the caller
     * skips this placement.
     */
    private static PlacementConfig parsePlacementConfig(JSONObject placementConfig) throws JSONException {
        String placementId = String.valueOf(placementConfig.getLong("id"));
        boolean prefetchEnabled = placementConfig.getBoolean("prefetchEnabled");

        PlacementConfig.PlacementConfigBuilder placementConfigBuilder = PlacementConfig.newBuilder(placementId, prefetchEnabled);

        JSONArray placementIds = placementConfig.getJSONArray("asplcids");
        for (int i = 0; i < placementIds.length(); i++) {
            // getLong throws on a non-numeric entry, which fails the whole placement.
            Long placement = placementIds.getLong(i);
            if (placement != null) {
                placementConfigBuilder.asPlacementIds.add(placement);
            }
        }

        JSONArray pricePoints = placementConfig.optJSONArray("APS");
        if (pricePoints != null) {
            for (int i = 0; i < pricePoints.length(); i++) {
                JSONObject pricePoint = pricePoints.getJSONObject(i);
                // Missing fields here do not fail: optString gives an empty key, optDouble gives
                // NaN, and a repeated pricePoint key overwrites the earlier price.
                String key = pricePoint.optString("pricePoint");
                Double value = pricePoint.optDouble("price");
                placementConfigBuilder.pricePoints.put(key, value);
            }
        }

        return new PlacementConfig(placementConfigBuilder.placementId, placementConfigBuilder.prefetchEnabled,
                placementConfigBuilder.asPlacementIds, placementConfigBuilder.pricePoints);
    }
}
