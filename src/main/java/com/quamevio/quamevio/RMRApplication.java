package com.quamevio.quamevio;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps whether a screen of the app is in front, whether this is a debuggable
 * build, and the screen width the grids are sized from.
 */
public class RMRApplication extends Application {

    /**
     * The trackers events can be reported to.
     */
    public enum TrackerName {
        GLOBAL_TRACKER
    }

    public static int screenWidth;
    private static boolean debugMode;
    private static boolean activityVisible;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The services' notifications post to these channels, which must exist from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifications = getSystemService(NotificationManager.class);
            notifications.createNotificationChannel(new NotificationChannel("background_tasks",
                    getString(R.string.background_service_title), NotificationManager.IMPORTANCE_LOW));
            notifications.createNotificationChannel(new NotificationChannel("playback_notification_id",
                    "Playback", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static boolean isInDebugMode() {
        return debugMode;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID"));
        }
        return trackers.get(trackerName);
    }
}
