/*
 * Plain holders for an application id, user agent, device id and ad-tracking limit flag, with a
 * builder-shaped class carrying the same four fields.
 */
package unnamed;

public final class ClientInfo {

    public String applicationId;
    public String userAgent;
    public String deviceId;
    public boolean limitAdTracking;


    public static final class ClientInfoBuilder {
        public String applicationId;
        public String userAgent;
        public String deviceId;
        public boolean limitAdTracking;

    }
}
