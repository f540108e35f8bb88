/*
 * Holds the configuration endpoint, with a settable static override, and the pending post task
 * that cancel stops if one is set.
 */
package unnamed;

public class ConfigurationClient {

    public static String baseUrl;
    private static final String tag = ConfigurationClient.class.getSimpleName();

    public JsonPostTask task = null;

    public final void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : "https://ads.aerserv.com/as/sdk/v4/configure/";
    }
}
