/*
 * Serializable settings for one placement: its id, a prefetch flag, a list of numeric placement
 * ids, and a map from price-point names to prices. The builder starts with empty collections for a
 * parser to fill, and the constructor keeps the given list and map references as they are.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlacementConfig implements Serializable {
    public String placementId;
    public boolean prefetchEnabled;
    public List<Long> asPlacementIds;
    private Map<String, Double> pricePoints;
    
    public PlacementConfig(String placementId, boolean prefetchEnabled, List<Long> asPlacementIds, Map<String, Double> pricePoints) {
        this.placementId = placementId;
        this.prefetchEnabled = prefetchEnabled;
        this.asPlacementIds = asPlacementIds;
        this.pricePoints = pricePoints;
    }

    public static PlacementConfigBuilder newBuilder(String placementId, boolean prefetchEnabled) {

        return new PlacementConfigBuilder(placementId, prefetchEnabled);
    }

    public static final class PlacementConfigBuilder {
        public String placementId;
        public boolean prefetchEnabled;
        public Map<String, Double> pricePoints;
        public List<Long> asPlacementIds;

        /**
         * The collections are created here so callers can add to them right away without null
         * checks.
         */
        PlacementConfigBuilder(String placementId, boolean prefetchEnabled) {
            this.pricePoints = new HashMap<>();
            this.asPlacementIds = new ArrayList<>();
            this.placementId = placementId;
            this.prefetchEnabled = prefetchEnabled;
        }
    }
}
