/*
 * Row objects for the three tables ConfigManager writes: a Unified entry per integration type with
 * its config and session key, and one row per InMobi or AerServ placement. Each toString renders
 * the fields in a fixed text form.
 */
package unnamed;

public class InitConfig {

    private static final String TAG = InitConfig.class.getSimpleName();

    public static final class InitConfigEntry {
        public String integrationType;
        public AdConfiguration sdkConfig;
        public String sessionKey;

        /**
         * A null sdkConfig is allowed; ConfigManager stores such an entry after repeated fetch
         * misses.
         */
        public InitConfigEntry(String integrationType, AdConfiguration sdkConfig, String sessionKey) {
            this.integrationType = integrationType;
            this.sdkConfig = sdkConfig;
            this.sessionKey = sessionKey;
        }

        @Override
        public final String toString() {
            return "Unified('IntegrationType': '" + integrationType + "', 'sdkConfig': '" + sdkConfig + "', 'sessionKey': '" + sessionKey + "')";
        }
    }

    public static final class ImPlacementRow {
        public String imAccountId;
        /**
         * Primitive long, so a Long must be non-null before it reaches here; ConfigManager skips
         * null ids before building a row.
         */
        public long imPlacement;
        public String integrationType;

        public ImPlacementRow(String imAccountId, long imPlacement, String integrationType) {
            this.imAccountId = imAccountId;
            this.imPlacement = imPlacement;
            this.integrationType = integrationType;
        }

        @Override
        public final String toString() {
            return "Placement('imAccount':, '" + imAccountId + "', 'imPlacement': '" + imPlacement + "')";
        }
    }

    public static final class AsPlacementRow {
        public String asPlacement;
        public boolean prefetch;
        public String integrationType;

        /**
         * Parameter order differs from field order: placement, then type, then the prefetch flag.
         */
        public AsPlacementRow(String asPlacement, String integrationType, boolean prefetch) {
            this.prefetch = prefetch;
            this.asPlacement = asPlacement;
            this.integrationType = integrationType;
        }

        @Override
        public final String toString() {
            return "ASPlacement('asPlacement': '" + asPlacement + "', 'prefetch': '" + prefetch + "', 'intergrationType': '" + integrationType + "')";
        }
    }
}
