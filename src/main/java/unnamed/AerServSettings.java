/*
 * Holds a single process-wide settings object carrying the AerServ timeout configuration.
 */
package unnamed;

public class AerServSettings {
    public static final String TAG = AerServSettings.class.getSimpleName();
    private static final Object LOCK = new Object();
    // Instance vars
    public TimeoutConfig timeoutConfig;


    private AerServSettings() {
        // Runs once, on the first getInstance call; if ConfigManager has no database or AerServ
        // row yet, the default timeouts remain for the life of the object.
        timeoutConfig = ConfigManager.getInstance().getTimeoutConfig("AerServ");
    }



    private static final class InstanceHolder {
        static final AerServSettings INSTANCE = new AerServSettings();
    }

    public static AerServSettings getInstance() {
        return AerServSettings.InstanceHolder.INSTANCE;
    }
}
