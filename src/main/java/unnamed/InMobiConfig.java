/*
 * Holds the InMobi part of an ad configuration: account id, placement mappings, regulatory flags
 * and the raw JSON kept as a String. getJson turns that String back into a JSONObject on each
 * call. The nested builders supply defaults: every regulatory flag false, an empty JSON object and
 * an empty placement list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiConfig implements Serializable {


    /**
     * Shared fallback: getJson returns this same instance whenever parsing fails, so a caller that
     * changes it changes it for every later caller.
     */
    private static final JSONObject EMPTY_JSON = new JSONObject();
    private static final RegsConfig DEFAULT_REGS = new RegsConfig.RegsConfigBuilder().build();
    private static final String TAG = InMobiConfig.class.getSimpleName();
    public RegsConfig regsConfig;
    private String json;
    public String accountId;
    public List<PlacementMapping> placements;

    public static InMobiConfigBuilder newBuilder(String accountId) {
        return new InMobiConfigBuilder(accountId);
    }

    public InMobiConfig(RegsConfig regsConfig, String json, String accountId, List<PlacementMapping> placements) {

        this.regsConfig = regsConfig;
        this.json = json;
        this.accountId = accountId;
        this.placements = placements;
    }

    /**
     * Builds a new JSONObject from the stored text on each call; text that is not valid JSON
     * yields EMPTY_JSON.
     */
    public final JSONObject getJson() {
        JSONObject jsonObject = EMPTY_JSON;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException exception) {
            // Fall back to the empty object
        }
        return jsonObject;
    }

    public static final class RegsConfig implements Serializable {
        public boolean gdpr;
        public boolean coppa;
        public boolean childDirected;

        public static RegsConfigBuilder builder() {
            return new RegsConfigBuilder();
        }

        RegsConfig(boolean gdpr, boolean coppa, boolean childDirected) {

            this.gdpr = gdpr;
            this.coppa = coppa;
            this.childDirected = childDirected;
        }

        public static final class RegsConfigBuilder {
            /**
             * All three regulatory flags default to false, so ConfigManager reports them off
             * unless the config sets them.
             */
            public boolean gdpr = false;
            public boolean coppa = false;
            public boolean childDirected = false;

            public final RegsConfig build() {
                return new RegsConfig(this.gdpr, this.coppa, this.childDirected);
            }
        }
    }

    public static final class InMobiConfigBuilder {
        public RegsConfig regsConfig = DEFAULT_REGS;
        /**
         * Starts as the text of an empty object, {}, so getJson parses it without falling back.
         */
        public String json = EMPTY_JSON.toString();
        /**
         * Each builder gets its own list, so placements are not shared between builders.
         */
        public List<PlacementMapping> placements = new ArrayList<>();
        public String accountId;

        InMobiConfigBuilder(String accountId) {
            this.accountId = accountId;
        }
    }
}
