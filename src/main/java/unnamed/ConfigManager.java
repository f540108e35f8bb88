/*
 * Fetches the per-integration ad configuration from a remote endpoint, stores it in a local SQLite
 * database, answers lookups from it and drives SDK startup. initialize is the entry point: it
 * opens the database, stops if this process's session key is already stored for the integration
 * type, starts platform SDKs, then calls fetchConfig, which blocks on a latch until the HTTP
 * callback fires or a 15-second wait ends. For the AerServ type it then starts partner SDKs,
 * registers adapters in the background and configures and starts the prefetch queue.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Fallback used when there is no database or stored config; getTimeoutConfig and the AerServ
     * prefetch setup read from it.
     */
    public static final AdConfiguration DEFAULT_CONFIG = AdConfiguration.builder().build();


    // Constants
    private static final String TAG = ConfigManager.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * A fresh random key per load of this class; fetchConfig stamps it on the stored row for a
     * type and isSessionActive looks it up.
     */
    private static final String SESSION_KEY = UUID.randomUUID().toString();

    /**
     * Stays null until initialize gets a non-null context. Every getter checks for that.
     */
    public InitializationDatabase database = null;
    /**
     * Counts fetches that produced no config while nothing was stored; the first such miss returns
     * without writing, later ones store a row with no config.
     */
    private int retryCount = 0;

    /**
     * Set by the fetch callbacks for the matching integration type: true when the request failed
     * or its body did not parse, false after a parsed response.
     */
    public boolean aerServRequestFailed = false;
    public boolean inMobiRequestFailed = false;


    private ConfigManager() {
    }

    /**
     * The holder class loads on the first getInstance call, so the JVM creates the single instance
     * lazily and only once.
     */
    private static final class InstanceHolder {
        static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return ConfigManager.InstanceHolder.INSTANCE;
    }

    public final boolean isPrefetchEnabled(String integrationType) {
        if (database == null) {
            return false;
        }

        return database.isPrefetchEnabled(integrationType);
    }

    /**
     * Maps an AerServ ad spot id to its InMobi placement id using the stored AerServ config.
     */
    public final Long getAerServPlacementId(String adSpotId) {
        if (database == null) {
            return null;
        }

        AdConfiguration config = database.getConfigByType("AerServ");
        if (config == null) {
            return null;
        }

        InMobiConfig inMobiConfig = config.inMobiConfig;
        if (inMobiConfig == null) {
            return null;
        }

        Long placementId = null;
        List<PlacementMapping> placements = inMobiConfig.placements;
        // Linear scan: the first mapping whose asPlacement equals adSpotId wins, and null comes
        // back when none match or the match has no InMobi id.
        for (PlacementMapping placement : placements) {
            if (placement.asPlacement != null) {
                if (placement.asPlacement.equals(adSpotId)) {
                    placementId = placement.imPlacement;
                    break;
                }
            }
        }
        return placementId;
    }

    /**
     * Like the other getters, this returns null before initialize has set the database.
     */
    public final AdConfiguration getConfig(String integrationType) {
        if (database == null) {
            return null;
        }
        return database.getConfigByType(integrationType);
    }

    /**
     * Unlike getConfig this gives no null for a missing database or row; both cases fall back on
     * the default timeouts.
     */
    public final TimeoutConfig getTimeoutConfig(String integrationType) {
        if (database == null) {
            return DEFAULT_CONFIG.timeoutConfig;
        }

        AdConfiguration config = database.getConfigByType(integrationType);
        if (config == null) {
            return DEFAULT_CONFIG.timeoutConfig;
        }

        return config.timeoutConfig;
    }

    public final boolean isGdprEnabled(String integrationType) {
        AdConfiguration config = getConfig(integrationType);
        // False when there is no config or no InMobi section; otherwise the stored flag decides.
        // The two checks below work the same way.
        return ((config != null) && (config.inMobiConfig != null) && (config.inMobiConfig.regsConfig.gdpr));
    }

    public final boolean isCoppaEnabled(String integrationType) {
        AdConfiguration config = getConfig(integrationType);
        return ((config != null) && (config.inMobiConfig != null) && (config.inMobiConfig.regsConfig.coppa));
    }

    public final boolean isChildDirected(String integrationType) {
        AdConfiguration config = getConfig(integrationType);
        return ((config != null) && (config.inMobiConfig != null) && (config.inMobiConfig.regsConfig.childDirected));
    }

    public final boolean isSessionActive(String integrationType) {
        if (database == null) {
            return false;
        }

        // Looks up this process's SESSION_KEY for the type; rows written by an earlier process
        // carry a different key until fetchConfig rewrites them.
        return database.hasSessionKey(SESSION_KEY, integrationType);
    }

    public final void initialize(Context context, JSONObject jsonObject, String integrationType) {
        // Without a context nothing happens: no database, SDK start or fetch.
        if (context == null) {
            return;
        }

        // The database must be set first, since isSessionActive and fetchConfig both bail out
        // while it is null.
        initDatabase(context);

        // A repeat call in the same process for a type already stored with this session key skips
        // all SDK and fetch work.
        if (isSessionActive(integrationType)) {
            return;
        }

        // For InMobi the SDK starts before the fetch; for AerServ it starts only after the
        // platform SDK has been configured below.
        if (integrationType.equals("InMobi")) {
            InMobiSdk.init(context);
        }

        PlatformSdk.initialize(context.getApplicationContext());

        // Blocks this thread until a callback arrives or 15 seconds pass.
        AdConfiguration config = fetchConfig(jsonObject, integrationType);
        if (integrationType.equals("AerServ")) {
            String accountId = null;
            if (config != null) {
                // Partner SDKs start only when the config JSON has at least one key; each key is
                // handed over as one partner name.
                if (config.getConfigJson().length() > 0) {
                    initPartnerSdks(context, config.getConfigJson());
                }
                if (config.inMobiConfig != null) {
                    accountId = config.inMobiConfig.accountId;
                }
            }
            // accountId stays null when the fetch produced no config or the config has no InMobi
            // section.
            PlatformSdk.configure(context, accountId);

            InMobiSdk.init(context);

            if (config != null) {
                registerAdapters(config.getConfigJson());
                PrefetchQueue.setEnabled(config.cacheConfig.enabled);
                PrefetchQueue.setTimeToLive(config.cacheConfig.timeToLive);
            } else {
                PrefetchQueue.setEnabled(DEFAULT_CONFIG.cacheConfig.enabled);
                PrefetchQueue.setTimeToLive(DEFAULT_CONFIG.cacheConfig.timeToLive);
            }

            // Enabled and time to live are applied on both branches above before the queue is
            // started.
            PrefetchQueue.start();
        }
    }

    /**
     * Returns the fetched config, the stored one when the fetch yields nothing, or null, and
     * rewrites the database rows for the type as a side effect.
     */
    private AdConfiguration fetchConfig(final JSONObject initRequest, final String integrationType) {
        if (database == null) {
            return null;
        }

        // Default to no stored config
        final JSONObject[] storedConfig = {null};
        AdConfiguration config;
        // Both callback paths count this down once, releasing the await below; the one-element
        // array lets the anonymous callback hand the parsed body back.
        final CountDownLatch latch = new CountDownLatch(1);

        final ConfigurationClient configurationClient = new ConfigurationClient();
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public final void onResponse(int code, String body) {
                // A parsed body clears the failure flag for this type; any exception, such as a
                // body that is not JSON, sets it instead, and the latch is released either way.
                try {
                    // Fetch the stored configuration from response payload
                    storedConfig[0] = new JSONObject(body);
                    if (integrationType.equals("AerServ")) {
                        aerServRequestFailed = false;
                    } else if (integrationType.equals("InMobi")) {
                        inMobiRequestFailed = false;
                    }
                    latch.countDown();
                } catch (Exception exception) {
                    if (integrationType.equals("AerServ")) {
                        aerServRequestFailed = true;
                    } else if (integrationType.equals("InMobi")) {
                        inMobiRequestFailed = true;
                    }
                    latch.countDown();
                } finally {
                    // The client is cancelled after every response, parsed or not.
                    configurationClient.cancel();
                }
            }

            @Override
            public final void onFailure() {
                if (integrationType.equals("AerServ")) {
                    aerServRequestFailed = true;
                } else if (integrationType.equals("InMobi")) {
                    inMobiRequestFailed = true;
                }
                latch.countDown();
                configurationClient.cancel();
            }
        };

        // The endpoint is resolved again on each fetch and kept in a static field of
        // ConfigurationClient.
        ConfigurationClient.endpoint = ConfigurationClient.resolveEndpoint();
        // When VersionCheck.isSupported(14) is false, no request is sent and the callback runs at
        // once with code 0 and a null body.
        if (!VersionCheck.isSupported(14)) {
            responseCallback.onResponse(0, null);
        } else {
            try {
                try {
                    // A null request counts as a failed fetch, so the latch is released at once
                    // and any stored config is used.
                    if (initRequest != null) {
                        // The caller's request object is changed in place: these two fields are
                        // added or overwritten before it is serialized.
                        initRequest.put("application", "Android SDK");
                        initRequest.put("version", "8.0.8");
                        // 6000 is the task's own limit, passed alongside the 15000 millisecond
                        // wait on the latch below.
                        configurationClient.task = new HttpRequestTask(ConfigurationClient.endpoint, initRequest.toString(), responseCallback, 6000);
                        configurationClient.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        responseCallback.onFailure();
                    }
                } catch (Exception exception) {
                    // Any error while building or starting the task is reported as a failure
                    // rather than escaping.
                    responseCallback.onFailure();
                }
            } finally {
                if (configurationClient.task != null) {
                    configurationClient.task.release();
                }
            }
        }

        // The await result is not checked: after 15000 ms with no callback, storedConfig still
        // holds null and parsing goes ahead with it.
        try {
            // Wait for timeout or response
            latch.await(15000L, TimeUnit.MILLISECONDS);

            // Parse the configuration data
            config = ConfigParser.parseConfig(storedConfig[0]);
        } catch (InterruptedException interruptedException) {
            // An interrupt or parse error returns null without touching the database or
            // retryCount.
            return null;
        } catch (Exception exception) {
            return null;
        }

        // Store init result in DB
        try {
            if (config == null) {
                if (database.getConfigByType(integrationType) == null) {
                    // First miss with nothing stored returns null and writes nothing; from the
                    // second miss on, an entry with no config but this session key is inserted.
                    if (retryCount > 0) {
                        InitConfig.InitConfigEntry entry = new InitConfig.InitConfigEntry(integrationType, null, SESSION_KEY);
                        database.insertConfig(entry);
                    } else {
                        retryCount++;
                        return null;
                    }
                } else {
                    // A stored config is reused and only its session key is moved to this
                    // process's key.
                    config = database.getConfigByType(integrationType);
                    SQLiteDatabase writableDatabase = database.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("sessionKey", SESSION_KEY);
                    writableDatabase.update("Unified", values, "integrationType=?", new String[]{integrationType});
                }
            } else {
                // A fresh config replaces everything for the type: its rows in all three tables
                // are deleted before the new entry is written.
                SQLiteDatabase writableDatabase = database.getWritableDatabase();
                writableDatabase.delete("Unified", "integrationType=?", new String[]{integrationType});
                writableDatabase.delete("IMPlacement", "integrationType=?", new String[]{integrationType});
                writableDatabase.delete("ASPlacement", "integrationType=?", new String[]{integrationType});
                InitConfig.InitConfigEntry entry = new InitConfig.InitConfigEntry(integrationType, config, SESSION_KEY);
                // Placement rows are written only when the entry insert did not return -1.
                if (database.insertConfig(entry) != -1L) {
                    // Each AerServ placement is inserted unless a row with the same placement and
                    // type already exists, so a name repeated in the list is stored once.
                    for (AsPlacementConfig placementConfig : config.asPlacements) {
                        InitConfig.AsPlacementRow row = new InitConfig.AsPlacementRow(placementConfig.asPlacement, integrationType, placementConfig.prefetch);
                        Cursor cursor = database.getReadableDatabase()
                                .rawQuery("SELECT asPlacement, integrationType FROM ASPlacement WHERE asPlacement = ? AND integrationType = ? LIMIT 1",
                                        new String[]{String.valueOf(row.asPlacement), String.valueOf(row.integrationType)});
                        boolean exists;
                        if (cursor != null) {
                            exists = cursor.moveToFirst();
                            cursor.close();
                        } else {
                            exists = false;
                        }
                        if (!exists) {
                            SQLiteDatabase insertDatabase = database.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("prefetch", Boolean.valueOf(row.prefetch));
                            values.put("asPlacement", row.asPlacement);
                            values.put("integrationType", row.integrationType);
                            insertDatabase.insert("ASPlacement", null, values);
                        }
                    }
                    InMobiConfig inMobiConfig = config.inMobiConfig;
                    if (inMobiConfig != null) {
                        for (PlacementMapping placement : config.inMobiConfig.placements) {
                            // Mappings without an InMobi id are skipped; the Long is then unboxed
                            // into the row's long field.
                            if (placement.imPlacement != null) {
                                InitConfig.ImPlacementRow row = new InitConfig.ImPlacementRow(inMobiConfig.accountId, placement.imPlacement, integrationType);
                                Cursor cursor = database.getReadableDatabase()
                                        .rawQuery("SELECT imPlacement, integrationType FROM IMPlacement WHERE imPlacement = ? AND integrationType = ? LIMIT 1",
                                                new String[]{String.valueOf(row.imPlacement), String.valueOf(row.integrationType)});
                                boolean exists;
                                if (cursor != null) {
                                    exists = cursor.moveToFirst();
                                    cursor.close();
                                } else {
                                    exists = false;
                                }
                                if (!exists) {
                                    SQLiteDatabase insertDatabase = database.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("imPlacement", Long.valueOf(row.imPlacement));
                                    values.put("imAccountId", row.imAccountId);
                                    values.put("integrationType", row.integrationType);
                                    insertDatabase.insert("IMPlacement", null, values);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Storage failures still return the configuration
        }

        // Reached with the fetched config, the stored one, or null after a repeated miss.
        return config;
    }

    /**
     * Reassigns the database on every initialize call with a non-null context.
     */
    private void initDatabase(Context context) {
        database = InitializationDatabase.getInstance(context);
    }

    /**
     * Registers on a new thread so initialize does not wait; each key is expected to hold an array
     * of adapter objects, and unreadable entries are skipped one by one.
     */
    private void registerAdapters(final JSONObject json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys whose value is not an array are skipped.
                        JSONArray adapters = json.optJSONArray(key);
                        if (adapters != null) {
                            for (int i = 0; i < adapters.length(); i++) {
                                try {
                                    AdAdapterInfo.register(adapters.getJSONObject(i));
                                } catch (JSONException e) {
                                    // Skip adapter entries that cannot be read
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Adapter registration failures are ignored
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread; a key whose value is not an array passes null params to that
     * partner.
     */
    private void initPartnerSdks(Context context, JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String partner = keys.next();
            JSONArray params = json.optJSONArray(partner);
            initPartnerSdk(context, partner, params);
        }
    }

    private void initPartnerSdk(final Context context, final String partner, final JSONArray params) {
        try {
            // Looks up a public initPartnerSdk(Context, JSONArray) on the mapped class and later
            // invokes it with a null receiver, so only a static method succeeds.
            final Method method = Class.forName(PartnerClassMap.getClassName(partner)).getMethod("initPartnerSdk", Context.class, JSONArray.class);
            // Only these four partner names run on their own threads; every other partner
            // initializes inline, so a slow one delays initialize.
            if ("Chartboost".equals(partner) || "Vungle".equals(partner) || "AdColony".equals(partner) || "AppLovin".equals(partner)) {
                // These partners are initialized on a separate thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(null, context, params);
                        } catch (Throwable t) {
                            Logger.log(Logger.LogLevel.WARN, TAG, "pre-init: Exception initializing " + partner + " SDK: ", t);
                        }
                    }
                }).start();
            } else {
                method.invoke(null, context, params);
            }
        } catch (Throwable t) {
            // Class or method lookup failures and inline init failures are logged at ERROR;
            // failures on the separate threads are logged at WARN.
            Logger.log(Logger.LogLevel.ERROR, TAG, "pre-init: Exception initializing " + partner + " SDK: ", t);
        }
    }
}
