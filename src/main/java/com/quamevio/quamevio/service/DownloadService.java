/*
 * Downloads mixes in the background. A start intent either enqueues a hidden DownloadManager
 * request into the cache or download folder, or moves an already cached file into the download
 * folder; a cancel intent undoes a tracked download. A static map keyed by mix id holds one
 * progress record per active download, which polling threads and the transfer loop update and
 * broadcast as UPDATE_PROGRESS. Three comma-separated id lists in RMRPreferences (downloading,
 * cached, downloaded) are rewritten inside DownloadService.class locks. manageDownloads shares
 * that monitor and trims the cache to five entries after each cached download finishes.
 */
package com.quamevio.quamevio.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixDownload;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.RMRUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

public class DownloadService extends IntentService {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Action of every broadcast from this service; the intent carries either a "downloads" list of
     * all tracked records or, after a cancel, the "cancel" and "cancel_mix" extras.
     */
    public final static String UPDATE_PROGRESS = "com.quamevio.quamevio.DOWNLOAD_PROGRESS";

    /**
     * Actions handled by onHandleIntent; with the start action, the mere presence of an "explicit"
     * extra selects the download folder over the cache.
     */
    public final static String ACTION_CANCEL_DOWNLOAD = "com.quamevio.quamevio.CANCEL_DOWNLOAD";
    public final static String ACTION_START_DOWNLOAD = "com.quamevio.quamevio.START_DOWNLOAD";

    // control concurrent downloads
    private static final int MAX_ASYNCHRONOUS_DOWNLOADS = 3;
    // control how many mixes to have cached at a time
    private static final int MAX_DOWNLOADS = 5;

    // how much will this iteration's download matter in the remaining download time
    private static final double SMOOTHING_FACTOR = 0.01;

    // store all the downloads that user has queued up so they can be distributed in different threads
    private static Map<Integer, RMRMixDownload> downloads = new ConcurrentHashMap<>();

    /**
     * Filled lazily by getDownloadManager; every use goes through that getter rather than this
     * field.
     */
    private DownloadManager manager;
    private NotificationManager notificationManager;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (RMRUtils.hasOreo()) {
            // To avoid crashes on Oreo, and to organize notifications, services should run in
            // their own foreground notification channel
            final int INTENT_SERVICE_FOREGROUND_ID = 449;
            Notification notification = new NotificationCompat.Builder(this, "background_tasks")
                    .setContentTitle(getString(R.string.background_service_title))
                    .setContentText(getString(R.string.background_service_text)).build();
            // ID 449 keeps this notification apart from the 452 used by
            // RetrieveIndependentDataService.
            startForeground(INTENT_SERVICE_FOREGROUND_ID, notification);
        }
    }

    /**
     * Trims the cached list to MAX_DOWNLOADS by deleting entries from the front while skipping the
     * given mix. Example: seven cached ids give amountToRemove 2, so candidates 0 and 1 go; if the
     * current mix sits at index 1, only index 0 is deleted and six remain. Being static
     * synchronized, it shares the DownloadService.class monitor with the preference blocks and can
     * be called from inside them, since the monitor is reentrant.
     */
    public static synchronized void manageDownloads(Context context, RMRMix mix) {
        // get local references to downloads
        List<String> cachedMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getCachedMixes(context).split("\\s*,\\s*")));

        // An empty preference string splits into a single empty entry; removing it keeps the size
        // check and parseInt from counting it. Only the first empty entry is removed.
        cachedMixes.remove("");

        // make sure we don't delete the current mix
        int currentIndex = cachedMixes.indexOf(mix.getMixId() + "");

        Log.d(TAG, "Cached Mixes: " + TextUtils.join(",", cachedMixes));

        // Five or fewer cached ids, including an empty list, return without touching files or
        // preferences.
        if (cachedMixes.size() <= MAX_DOWNLOADS) {
            Log.d(TAG, "Will not remove any downloads since cache size is: " + cachedMixes);
            return;
        }

        // do the math
        int amountToRemove = (cachedMixes.size() - MAX_DOWNLOADS);

        Log.d(TAG, "Managing downloads will remove " + amountToRemove + " mixes");

        // start removing mixes from 0 to x, except currently selected mix
        List<String> candidates = new ArrayList<>(cachedMixes);
        // Indexes refer to the unchanged copy, because cachedMixes shrinks as ids are removed and
        // its positions shift; currentIndex was taken before any removal, so it matches candidate
        // positions.
        for(int i = 0; i < amountToRemove && i < candidates.size(); i++) {
            if (i != currentIndex) {
                // A non-numeric id throws NumberFormatException out of this method; removals
                // written by earlier iterations stay saved.
                RMRMix removeMix = RMRUtils.getMixById(context, Integer.parseInt(candidates.get(i)));
                File mixPath = new File(RMRUtils.getMixStreamFile(context, removeMix));

                // make sure that file exist before removing preferences - careful with this
                if (mixPath.exists()) {
                    // If delete returns false the id stays listed, so the mix is counted again on
                    // the next trim.
                    if (mixPath.delete()) {
                        cachedMixes.remove(candidates.get(i));

                        Log.d(TAG, "Removing physical mix: " + removeMix.getMixTitle());
                    }
                } else {
                    // A missing file means only the stale preference entry is dropped.
                    cachedMixes.remove(candidates.get(i));
                    Log.d(TAG, "Removing preference mix: " + removeMix.getMixTitle());
                }

                // Saving after each removal keeps earlier removals if a later iteration throws;
                // the LinkedHashSet drops duplicate ids while keeping their order.
                RMRPreferences.setCachedMixes(context, TextUtils.join(",", new LinkedHashSet<String>(cachedMixes)));
            }
        }

        // save new list of cached mixes
        RMRPreferences.setCachedMixes(context, TextUtils.join(",", new LinkedHashSet<String>(cachedMixes)));
    }

    private boolean mixPreviouslyDownloaded(RMRMix mix) {
        return RMRUtils.isDownloadedMix(this, mix);
    }

    /**
     * True while this process tracks the mix in the static map or while RMRUtils reports it as
     * downloading, so a mix already in flight is not enqueued again.
     */
    private boolean mixCurrentlyDownloading(RMRMix mix) {
        return downloads.containsKey(mix.getMixId()) || RMRUtils.userIsDownloadingMix(this, mix);
    }

    /**
     * Enqueues a DownloadManager request and hands polling to a new DownloadRunnable thread, so
     * the worker thread returns right away. Explicit requests save into the download folder;
     * others go to the cache and are later counted by manageDownloads. Any exception, including
     * one from enqueue, is logged and the request is dropped.
     */
    private void pushDownloadManagerRequest(final RMRMix mix, boolean isExplicit) {
        try {
            File cacheMixesFolder = RMRUtils.getCachePath(this);
            File downloadMixesFolder;

            if (isExplicit) {
                downloadMixesFolder = RMRUtils.getDownloadPath(this);
            } else {
                downloadMixesFolder = cacheMixesFolder;
            }

            // The saved file takes the last path segment of the stream location, e.g. a stream
            // ending in /mixes/abc.mp3 is saved as abc.mp3 in the chosen folder.
            File destination = new File(downloadMixesFolder, new File(mix.getMixStreamFile()).getName());
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mix.getMixStreamFile()));

            // Hidden from the Downloads UI and without a system notification, so progress reaches
            // the app only through this service's broadcasts.
            request.setVisibleInDownloadsUi(false);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setDestinationUri(Uri.fromFile(destination));

            long downloadId = getDownloadManager().enqueue(request);

            // Registered before the thread starts, so mixCurrentlyDownloading and the thread's own
            // lookups find it.
            downloads.put(mix.getMixId(), new RMRMixDownload(downloadId, mix.getMixId(), 0, 0));

            // download precached/currently being downloaded storage
            synchronized (DownloadService.class) {
                // The read-modify-write of the downloading list runs under the class lock so
                // concurrent threads do not overwrite each other; empty and null entries from an
                // empty preference are stripped before the id is appended.
                List<String> downloadingMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadingMixes(this).split("\\s*,\\s*")));
                downloadingMixes.removeAll(Arrays.asList("", null));
                downloadingMixes.add(mix.getMixId() + "");
                RMRPreferences.setDownloadingMixes(this, TextUtils.join(",", new LinkedHashSet<String>(downloadingMixes)));
            }

            Log.d(TAG, "Starting download thread for " + mix.getMixTitle());

            DownloadRunnable downloadRunnable = new DownloadRunnable(downloadId, mix);
            // The start time is the base for the runnable's speed calculation and for its first
            // 500 ms check.
            downloadRunnable.setStartTime(DateTime.now().getMillis());
            downloadRunnable.setExplicit(isExplicit);

            // Each download gets its own thread, which keeps polling after onHandleIntent returns;
            // the static map lets it keep reporting.
            new Thread(downloadRunnable).start();
        } catch(Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    // used for managing preloading and already downloaded mixes
    private void pushTransferDownloadRequest(final RMRMix mix) {
        // Shows simulated progress for a cached mix, then moves its file into the download folder.
        // r.run() is called directly, so the whole sequence, every sleep included, occupies the
        // service's worker thread and later intents wait until it ends.
        try {
            final RMRMixDownload download = new RMRMixDownload(mix.getMixId(), mix.getMixId(), 1, 10000);
            downloads.put(mix.getMixId(), download);

            // download precached/currently being downloaded storage
            synchronized (DownloadService.class) {
                List<String> downloadingMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadingMixes(this).split("\\s*,\\s*")));
                downloadingMixes.removeAll(Arrays.asList("", null));
                downloadingMixes.add(mix.getMixId() + "");
                RMRPreferences.setDownloadingMixes(this, TextUtils.join(",", new LinkedHashSet<String>(downloadingMixes)));
            }

            // run progress
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        RMRMixDownload download = downloads.get(mix.getMixId());

                        // Progress and remaining time start from the record just stored. If its
                        // remaining time reads 10000, estimatedTime starts at 9000 and drops by
                        // 500 per pass, so the loop runs 18 times with 700 ms sleeps, about 12.6
                        // s. A remaining time of 1000 or less skips the loop and moves the file at
                        // once.
                        int progress = download.getProgress() + 25;
                        long estimatedTime = download.getRemainingTime() - 1000;

                        while(estimatedTime > 0) {
                            download.setProgress(Math.min(100, progress));
                            download.setRemainingTime(Math.max(0, estimatedTime));

                            Thread.sleep(700);

                            estimatedTime -= 500;
                            progress += 10;

                            broadcastDownloadProgress();
                        }

                        // Under the class lock the id leaves the downloading list before the move,
                        // whether or not the move succeeds.
                        synchronized (DownloadService.class) {
                            // download precached/currently being downloaded storage
                            List<String> downloadingMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadingMixes(DownloadService.this).split("\\s*,\\s*")));
                            downloadingMixes.remove(mix.getMixId() + "");
                            downloadingMixes.removeAll(Arrays.asList("", null));
                            Set<String> unique = new LinkedHashSet<String>(downloadingMixes);
                            RMRPreferences.setDownloadingMixes(DownloadService.this, TextUtils.join(",", unique));

                            File destination = RMRUtils.getDownloadPath(DownloadService.this);
                            File source = new File(RMRUtils.getMixStreamFile(DownloadService.this, mix));
                            File downloadDest = new File(destination, source.getName());

                            // renameTo returns false when the move fails; then the cached and
                            // downloaded lists stay unchanged and the file stays where it was.
                            if (source.exists() && source.renameTo(downloadDest)) {
                                // download precached/currently being downloaded storage
                                Set<String> cached = new LinkedHashSet<>(Arrays.asList(RMRPreferences.getCachedMixes(DownloadService.this).split("\\s*,\\s*")));
                                cached.remove(mix.getMixId() + "");

                                Set<String> downloaded = new LinkedHashSet<>(Arrays.asList(RMRPreferences.getDownloadedMixes(DownloadService.this).split("\\s*,\\s*")));
                                downloaded.add(mix.getMixId() + "");

                                RMRPreferences.setDownloadedMixes(DownloadService.this, TextUtils.join(",", downloaded));
                                RMRPreferences.setCachedMixes(DownloadService.this, TextUtils.join(",", cached));
                            }
                        }

                        // finally
                        download.setProgress(100);
                        download.setRemainingTime(0);

                        // The final broadcast at 100 goes out before removal, so listeners see
                        // completion before the record disappears from later broadcasts.
                        broadcastDownloadProgress();
                        downloads.remove(mix.getMixId());
                    } catch(InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            };

            r.run();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls DownloadManager for one request until it succeeds, fails or its row can no longer be
     * read. After each query it writes progress and remaining time into the mix's map entry and
     * broadcasts. run clears the downloading flag itself to end the loop.
     */
    private class DownloadRunnable implements Runnable {
        private long downloadId;
        private RMRMix mix;

        private boolean downloading;
        private boolean isExplicit;

        private long startTime;
        /**
         * Exponential moving average of lastSpeed, seeded in the constructor from
         * Connectivity.getConnectionSpeed.
         */
        private double averageSpeed;
        private double lastSpeed;

        public DownloadRunnable(long id, RMRMix mix) {
            this.downloadId = id;
            this.mix = mix;
            this.averageSpeed = Connectivity.getConnectionSpeed(DownloadService.this);
            this.downloading = true;
        }

        @Override
        public void run() {
            // preset startTime to make sure this runs delayed every 500ms
            long checkLast = startTime;

            // occupy the thread until no longer downloading
            while(isDownloading()) {
                // The loop does not sleep: it spins and queries only once 500 ms have passed since
                // the last query. Because checkLast starts at startTime, the first query comes at
                // least 500 ms after start, which also keeps the elapsed time in the speed
                // division above zero.
                if (DateTime.now().getMillis() - checkLast >= 500) {
                    // reset time
                    checkLast = DateTime.now().getMillis();

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);

                    Cursor c = getDownloadManager().query(query);

                    // A null cursor or missing row, e.g. after a cancel removed the request from
                    // DownloadManager, ends polling through the else branch.
                    if (c != null && c.moveToFirst()) {
                        int bytesDownloaded = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytesTotal = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // Clamps an unknown or zero total size to 1 so the progress division never
                        // divides by zero.
                        bytesTotal = Math.max(bytesTotal, 1);

                        // The 100L makes the product a long so large byte counts do not overflow
                        // int; e.g. 2,500,000 of 10,000,000 bytes gives 25.
                        int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                        // Bytes so far divided by milliseconds since start, with integer division,
                        // give the average rate in bytes per millisecond over the whole download;
                        // e.g. 3,000,000 bytes after 6,000 ms gives 500.
                        this.setLastSpeed(bytesDownloaded / (DateTime.now().getMillis() - getStartTime()));
                        // Each sample moves the average 1% toward the measured rate: average 400
                        // and sample 500 give 0.01 × 500 + 0.99 × 400 = 401, so the seed from
                        // Connectivity weighs heavily for many polls.
                        this.setAverageSpeed((getLastSpeed() * SMOOTHING_FACTOR) + (getAverageSpeed() * (1 - SMOOTHING_FACTOR)));

                        // Remaining bytes over the average speed; a zero average yields Infinity,
                        // which the cast turns into Long.MAX_VALUE.
                        long estimatedTime = (long) ((bytesTotal - bytesDownloaded) / getAverageSpeed());

                        RMRMixDownload download = downloads.get(mix.getMixId());

                        // The entry can already be gone after a cancel removed it; then nothing is
                        // updated or broadcast.
                        if (download != null) {
                            download.setProgress(progress);
                            download.setRemainingTime(estimatedTime);

                            broadcastDownloadProgress();
                        }

                        // Any status other than success or failure, such as pending, running or
                        // paused, lets the loop continue.
                        int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));

                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // done downloading
                            this.setDownloading(false);

                            if (download != null) {
                                // remove download from current downloads
                                downloads.remove(download.getMixId());
                            }

                            Log.d(TAG, "Finished downloading mix " + this.mix.getMixTitle());

                            // Explicit downloads join the downloaded list. Others join the cached
                            // list, and manageDownloads may then delete older cached mixes,
                            // skipping this one because it is passed as the current mix.
                            synchronized (DownloadService.class) {
                                if (isExplicit) {
                                    List<String> downloadedMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadedMixes(DownloadService.this).split("\\s*,\\s*")));
                                    downloadedMixes.removeAll(Arrays.asList("", null));
                                    downloadedMixes.add(mix.getMixId() + "");
                                    RMRPreferences.setDownloadedMixes(DownloadService.this, TextUtils.join(",", downloadedMixes));
                                } else {
                                    List<String> cachedMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getCachedMixes(DownloadService.this).split("\\s*,\\s*")));
                                    cachedMixes.removeAll(Arrays.asList("", null));
                                    cachedMixes.add(mix.getMixId() + "");
                                    Set<String> unique = new LinkedHashSet<>(cachedMixes);
                                    RMRPreferences.setCachedMixes(DownloadService.this, TextUtils.join(",", unique));

                                    // will make sure to delete old downloads after new download is finished
                                    DownloadService.manageDownloads(DownloadService.this, mix);
                                }

                                List<String> downloadingMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadingMixes(DownloadService.this).split("\\s*,\\s*")));
                                downloadingMixes.remove(mix.getMixId() + "");
                                downloadingMixes.removeAll(Arrays.asList("", null));
                                Set<String> unique = new LinkedHashSet<>(downloadingMixes);
                                RMRPreferences.setDownloadingMixes(DownloadService.this, TextUtils.join(",", unique));
                            }

                            // Nulling the cursor after closing keeps the shared close below from
                            // closing it a second time.
                            c.close();
                            c = null;
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            this.setDownloading(false);
                            downloads.remove(mix.getMixId());

                            synchronized (DownloadService.class) {
                                List<String> downloadingMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadingMixes(DownloadService.this).split("\\s*,\\s*")));
                                downloadingMixes.remove(mix.getMixId() + "");
                                downloadingMixes.removeAll(Arrays.asList("", null));
                                RMRPreferences.setDownloadingMixes(DownloadService.this, TextUtils.join(",", new LinkedHashSet<>(downloadingMixes)));
                            }
                        }

                        if (c != null) {
                            c.close();
                        }
                    } else {
                        if (c != null) {
                            c.close();
                        }

                        // just in case things get messy
                        setDownloading(false);
                    }
                }
            }
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void setDownloading(boolean downloading) {
            this.downloading = downloading;
        }

        public void setExplicit(boolean explicit) {
            this.isExplicit = explicit;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public double getLastSpeed() {
            return lastSpeed;
        }

        public void setLastSpeed(double lastSpeed) {
            this.lastSpeed = lastSpeed;
        }

        public double getAverageSpeed() {
            return averageSpeed;
        }

        public void setAverageSpeed(double averageSpeed) {
            this.averageSpeed = averageSpeed;
        }
    }

    /**
     * Sends the whole map as a snapshot list under the "downloads" extra, so a receiver sees every
     * tracked download in one intent. It is synchronized on the service instance, so calls from
     * the polling threads and the transfer loop go out one at a time.
     */
    private synchronized void broadcastDownloadProgress() {
        Intent localIntent = new Intent(UPDATE_PROGRESS);
        ArrayList<Parcelable> p = new ArrayList<>();

        for(RMRMixDownload download : downloads.values()) {
            p.add(download);
        }

        localIntent.putParcelableArrayListExtra("downloads", p);
        sendBroadcast(localIntent);
    }

    /**
     * Acts only when at least one download is tracked; with an empty map it returns false and
     * onHandleIntent sends no cancel broadcast. Otherwise it drops the id from the downloading and
     * downloaded lists and returns true, even if this mix was not tracked. A tracked entry also
     * has its local file deleted and its DownloadManager request removed, which ends its polling
     * thread at the next query.
     */
    private boolean removeMix(RMRMix mix) {
        if (downloads.size() > 0) {
            // delete mix
            synchronized (DownloadService.class) {
                List<String> downloadingMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadingMixes(this).split("\\s*,\\s*")));
                List<String> downloadedMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getDownloadedMixes(this).split("\\s*,\\s*")));

                downloadingMixes.remove(Integer.toString(mix.getMixId()));
                downloadedMixes.remove(Integer.toString(mix.getMixId()));

                Set<String> unique1 = new LinkedHashSet<>(downloadingMixes);
                Set<String> unique2 = new LinkedHashSet<>(downloadedMixes);

                RMRPreferences.setDownloadingMixes(this, TextUtils.join(",", unique1));
                RMRPreferences.setDownloadedMixes(this, TextUtils.join(",", unique2));
            }

            RMRMixDownload download = downloads.get(mix.getMixId());

            if (download != null) {
                // remove download from current downloads
                downloads.remove(mix.getMixId());

                File pathToFile = new File(RMRUtils.getMixStreamFile(this, mix));
                if (pathToFile.exists()) {
                    if (pathToFile.delete()) {
                        Log.d(TAG, "Removing mix from downloads: " + mix.getMixTitle());
                    }
                }

                getDownloadManager().remove(download.getDownloadId());
            }

            return true;
        }

        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Force this service to stop when task is removed if it was running in a foreground
        // notification that is channel specific just for Android 8+
        if (RMRUtils.hasOreo()) {
            // Passing true to stopForeground also removes the notification posted in onCreate.
            stopForeground(true);
            stopSelf();
        } else {
            stopSelf();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the IntentService worker thread, so a cancel queued
        // behind a running transfer waits for it to finish.
        if (intent.getAction().equals(ACTION_CANCEL_DOWNLOAD)) {
            RMRMix mix = intent.getParcelableExtra("mix");

            if (this.removeMix(mix)) {
                Intent localIntent = new Intent(UPDATE_PROGRESS);
                localIntent.putExtra("cancel", true);
                localIntent.putExtra("cancel_mix", (Parcelable) intent.getParcelableExtra("mix"));
                sendBroadcast(localIntent);
            }
        } else if (intent.getAction().equals(ACTION_START_DOWNLOAD)) {
            // When more than three downloads are tracked, the request is dropped rather than
            // queued; with three entries a fourth is still accepted, so up to four can run at
            // once.
            if (downloads.size() > MAX_ASYNCHRONOUS_DOWNLOADS) {
                return;
            }

            RMRMix mix = intent.getParcelableExtra("mix");
            // Only the presence of the extra counts; any value, even false, makes the download
            // explicit.
            boolean isExplicit = intent.hasExtra("explicit");

            // Id -1 is never downloaded. A new mix starts a DownloadManager download; a mix
            // already downloaded or in flight is moved out of the cache instead if RMRUtils
            // reports it as cached.
            if (mix.getMixId() != -1 && !mixPreviouslyDownloaded(mix) && !mixCurrentlyDownloading(mix)) {
                this.pushDownloadManagerRequest(mix, isExplicit);
            } else if (mix.getMixId() != -1 && RMRUtils.isCachedMix(this, mix)) {
                this.pushTransferDownloadRequest(mix);
            }
        }
    }

    /**
     * Created once per service instance on first use and then shared by the polling threads.
     */
    private DownloadManager getDownloadManager() {
        if (manager == null) {
            manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        }

        return manager;
    }
}
