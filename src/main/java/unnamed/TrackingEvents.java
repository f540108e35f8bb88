/*
 * Builds tracking URLs by substituting ${...} placeholders in a template and hands each finished
 * URL to UrlTracker. trackEvent, trackAdEvent and trackPlacementEvent all fill the ad id, event,
 * placement, request id, version, random ${eu} and consent placeholders. They differ in where the
 * template comes from: a caller argument, the adapter's trackingUrl, or the stored configuration
 * with a default fallback. trackTrackingUrls instead fires ready-made URLs from an ad's metadata
 * and only substitutes the context hash.
 */
package unnamed;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvents {

    private static final String tag = TrackingEvents.class.getSimpleName();

    public static void trackEvent(String baseEventUrl, String adapterType, String requestId, String event, String placementId) {
        // Passing a null hash leaves any ${ctxhash} in the template untouched.
        trackEventWithContext(baseEventUrl, adapterType, requestId, event, placementId, null);
    }

    public static void trackEventWithContext(String baseUrl, String buyer, String requestId, String event, String placementId, String contextHash) {
        SessionManager.initialize();
        String adId = "";
        AdSession session = SessionManager.getCurrentSession();
        if (session != null && session.adId != null) { adId = session.adId; }

        // String.replace throws on a null replacement, so buyer, event, placementId and requestId
        // must be non-null; a placeholder missing from the template is simply skipped. Each call
        // gets a fresh random UUID for ${eu}.
        String url = baseUrl
                .replace("${adid}", adId) // may be empty
                .replace("${buyer}", buyer)
                .replace("${ev}", event)
                .replace("${plc}", placementId)
                .replace("${rid}", requestId)
                .replace("${eu}", UUID.randomUUID().toString())
                .replace("${sdkv}", "8.0.8");

        // replace the contextual hash if the optional context hash isn't null
        if (contextHash != null) {
            url = url.replace("${ctxhash}", contextHash);
        }

        JSONObject gdprConsent = GdprSettings.getConsent();
        if (gdprConsent != null) {
          // optBoolean gives false when the flag is missing, so consent is "1" only when the
          // settings exist and the flag is explicitly true.
          boolean gca = gdprConsent.optBoolean("gdpr_consent_available");
          url = url.replace("${gdpr_consent}", gca ? "1" : "0");
        } else {
          // error case
          url = url.replace("${gdpr_consent}", "0"); // false
        }
        UrlTracker.getInstance().track(url,true);
    }

    public static void trackAdEvent(AdInstance adInstance, String event, String requestId, String placementId) {
        // Returns without tracking when meta, its context JSON or requestId is missing, or when
        // the adapter id is absent or unknown.
        if (adInstance.getMeta() == null || adInstance.getMeta().getContextJson() == null || requestId == null) {
            return;
        }

        Long adapterId = adInstance.getMeta().getAdapterId();

        if (adapterId == null) {
            return;
        }

        AdAdapterInfo adapterInfo = AdAdapterInfo.forId(adapterId);

        if (adapterInfo == null) {
            return;
        }

        // Uses the adapter's own trackingUrl as the template and its adapterName as the ${buyer}
        // value, with no context hash.
        trackEvent(adapterInfo.trackingUrl, adapterInfo.adapterName, requestId, event, placementId);
    }

    public static void trackTrackingUrls(AdInstance adInstance, String eventType) {
        if (adInstance.getMeta() == null || adInstance.getMeta().getTrackingEvents() == null || adInstance.getMeta().getContextJson() == null) {
            return;
        }

        try {
            JSONArray trackingEvents = adInstance.getMeta().getTrackingEvents();
            // getString throws if ctxHash is missing, which ends the method through the catch
            // below before any URL is sent.
            String contextHash = adInstance.getMeta().getContextJson().getString("ctxHash");

            // if for some reason the contextual hash comes back as null, do not break the integration but send the tracking events
            if (contextHash == null) {
                contextHash = "";
            }

            if (trackingEvents != null && trackingEvents.length() > 0) {
                // Every entry whose type equals eventType fires all of its URLs in order. A
                // malformed entry throws and stops the remaining entries, though URLs already sent
                // stay sent.
                for (int i = 0; i < trackingEvents.length(); i++) {
                    JSONObject trackingEvent = trackingEvents.getJSONObject(i);
                    if (trackingEvent.getString("type").equals(eventType)) {
                        JSONArray trackingUrls = trackingEvent.getJSONArray("trackingUrls");

                        for (int j = 0; j < trackingUrls.length(); j++) {
                            String url = trackingUrls.getString(j);
                            url = url.replace("${ctxhash}", contextHash);
                            UrlTracker.getInstance().track(url,true);
                        }
                    }
                }
            }

        } catch(JSONException e) {
            return;
        }
    }

    public static void trackPlacementEvent(String requestId, String event, String placementId) {
        ConfigManager configManager = ConfigManager.getInstance();
        String baseUrl = "";
        String eventUrl;
        // The template comes from the stored configuration for the integration key passed to
        // getConfigByType, or from ConfigManager.defaultConfig when there is no database or no
        // stored row.
        if (configManager.database == null) {
            baseUrl =  ConfigManager.defaultConfig.baseEventUrl;
        } else {
            AdConfiguration config = configManager.database.getConfigByType("AerServ");
            if (config == null) {
                baseUrl = ConfigManager.defaultConfig.baseEventUrl;
            } else {
                baseUrl = config.baseEventUrl;
            }
        }

        SessionManager.initialize();
        String adId = "";
        AdSession session = SessionManager.getCurrentSession();
        if (session != null && session.adId != null) { adId = session.adId; }

        // Unlike trackEventWithContext, this does not replace ${buyer} or ${ctxhash}, so they stay
        // literally in the URL if the template has them.
        eventUrl = baseUrl
                .replace("${adid}", adId) // may be empty
                .replace("${ev}", event)
                .replace("${plc}", placementId)
                .replace("${rid}", requestId)
                .replace("${sdkv}", "8.0.8")
                .replace("${eu}", UUID.randomUUID().toString());

        JSONObject gdprConsent = GdprSettings.getConsent();
        if (gdprConsent != null) {
          boolean gca = gdprConsent.optBoolean("gdpr_consent_available");
          eventUrl = eventUrl.replace("${gdpr_consent}", gca ? "1" : "0");
        } else {
          // error case
          eventUrl = eventUrl.replace("${gdpr_consent}", "0"); // false
        }

        UrlTracker.getInstance().track(eventUrl, true);
    }
}
