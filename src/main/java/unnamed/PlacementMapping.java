/*
 * Pairs an AerServ placement name with an InMobi placement id; ConfigManager matches on the name
 * and skips mappings whose id is null.
 */
package unnamed;

import java.io.Serializable;

public final class PlacementMapping implements Serializable {
    public String asPlacement;
    /**
     * Boxed so a mapping can lack an InMobi id.
     */
    public Long imPlacement;

    public static PlacementMappingBuilder builder() {
        return new PlacementMappingBuilder();
    }

    public PlacementMapping(String asPlacement, Long imPlacement) {

        this.asPlacement = asPlacement;
        this.imPlacement = imPlacement;
    }

    public static final class PlacementMappingBuilder {
        public String asPlacement;
        public Long imPlacement;

        PlacementMappingBuilder() {
        }
    }
}
