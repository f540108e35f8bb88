/*
 * Keeps the app's saved lists of downloaded, cached and in-progress mix ids in step with the mix
 * files on disk. It also picks the download and cache folders by API level and storage state, and
 * answers account questions (premium, ownership, cohorts) from the active user in QuameVioDb. The
 * lists are comma-joined id strings in RMRPreferences. Most methods here split them, test or edit
 * membership, and write them back joined with ",", so they all depend on that format. Other
 * helpers build the launch Intent from a bundle and connectivity, draw a five-image rating, size
 * grid items and wrap small platform calls. No state lives in the class; all of it sits in
 * preferences, the database and the file system.
 */
package com.quamevio.quamevio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.Constants;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.enums.ResourceType;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTrack;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so callers never need an instance.
 */
public class RMRUtils {

    /**
     * Scans the download folder for plain files whose names do not start with "stream". Each one
     * is matched to a mix by file name in the database, renamed to the last path segment of that
     * mix's stream file, and its id is added to the downloaded list. The full resync runs last so
     * that it sees the renamed files.
     */
    public static void convertDownloads(Context context) {
        File path = getDownloadPath(context);
        File[] files = path.listFiles();
        // listFiles gives null when the path is not a readable directory, so the scan is skipped
        // and only the resync runs.
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.isDirectory() && !f.getName().startsWith("stream")) {
                    RMRMix m = QuameVioDb.getInstance().getMixByFile(context.getContentResolver(), f.getName());
                    if (m != null) {
                        File filePath = new File(m.getMixStreamFile());
                        // The new name is the last segment of the stream file path, the same rule
                        // getMixFile uses, so userDownloadedMix later finds the renamed file.
                        File file = new File(path, filePath.getName());
                        // Only a successful rename records the id; on failure the file keeps its
                        // old name and the list is untouched.
                        if (f.renameTo(file)) {
                            // Rename was successful, so update downloaded mixes
                            ArrayList<String> downloadedMixes =
                                    new ArrayList<String>(Arrays.asList(RMRPreferences.getDownloadedMixes(context).split("\\s*,\\s*")));
                            // The stored list is split with a space-tolerant regex before the id
                            // is appended. An empty stored list splits to one empty entry, so the
                            // first save looks like ",7". Lookups that test for an exact id ignore
                            // that empty entry.
                            downloadedMixes.add(String.valueOf(m.getMixId()));
                            // The LinkedHashSet drops duplicates but keeps first-seen order. For
                            // example, "12, 7" plus 7 gives [12, 7, 7], which is saved as "12,7".
                            Set<String> aux = new LinkedHashSet(downloadedMixes);
                            RMRPreferences.setDownloadedMixes(context, TextUtils.join(",", aux));
                        }
                    }
                }
            }
        }

        //Verify file versus download mixes
        synchronizeDownloadedMixes(context);
    }

    /**
     * Rebuilds the cached and downloaded lists from scratch, keeping only ids of files that map to
     * a mix in the database and that isCorruptedFile accepts. Listed ids whose file is gone or too
     * small are therefore dropped. The downloading list is also emptied.
     */
    public static void synchronizeDownloadedMixes(Context context) {
        // Synchronize cached mixes
        File cache = getCachePath(context);
        File[] cacheFiles = cache.listFiles();
        Set<String> allCached = new LinkedHashSet<String>();
        for (File f: cacheFiles) {
            RMRMix m = QuameVioDb.getInstance().getMixByFile(context.getContentResolver(), f.getName());
            // A file counts as cached only when the database knows it by name and its size passes
            // the corruption check.
            if (m != null && !isCorruptedFile(m, f)) {
                allCached.add(String.valueOf(m.getMixId()));
            }
        }
        Set<String> aux = new LinkedHashSet(allCached);
        // Replaces the stored cache list completely instead of merging with it.
        RMRPreferences.setCachedMixes(context, TextUtils.join(",", aux));

        // Synchronize downloaded mixes
        File path = getDownloadPath(context);
        // Scans the same folder that getDownloadPath returns to convertDownloads and getMixFile,
        // so all three agree on where downloads live.
        File[] files = path.listFiles();
        Set<String> all = new LinkedHashSet<String>();
        for (File f: files) {
            RMRMix m = QuameVioDb.getInstance().getMixByFile(context.getContentResolver(), f.getName());
            if (m != null && !isCorruptedFile(m, f)) {
                all.add(String.valueOf(m.getMixId()));
            }
        }

        // Clear downloading mixes for this run
        RMRPreferences.setDownloadingMixes(context, "");
        // Written after the downloading list is cleared, so once this returns no mix counts as in
        // progress for userIsDownloadingMix.
        RMRPreferences.setDownloadedMixes(context, TextUtils.join(",", all));
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status, such as a missing or outdated
     * services install, yields false. The application context is passed so that no Activity is
     * held.
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        return googleAPI.isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * Thin pass-throughs to Connectivity, kept here so callers need only this class.
     */
    public static boolean isConnectedToWiFi(Context context) {
        return Connectivity.isConnectedToWiFi(context);
    }

    public static boolean hasNetworkConnection(Context context) {
        return Connectivity.isConnected(context);
    }

    /**
     * mixId must be a decimal integer string; Integer.parseInt throws NumberFormatException for
     * anything else, including an empty string.
     */
    public static boolean mixInfoExists(Context context, String mixId) {
        RMRMix mix = QuameVioDb.getInstance().getMix(context.getContentResolver(), Integer.parseInt(mixId));
        return (mix != null);
    }

    /** Whether the DJ's info file, "<djId>_dj_info.xml", was downloaded to the files dir. */
    public static boolean djInfoExistsOnFs(Context context, String djId) {
        return new File(context.getFilesDir(), djId + "_dj_info.xml").exists();
    }

    /**
     * Premium means a subscription level of exactly 2; with no active user the answer is false.
     */
    public static boolean userIsPremium(Context context) {
        RMRUser aus = QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
        return aus != null && aus.getSubscriptionLevel() == 2;
    }

    /**
     * A null or empty id string returns false before any split.
     */
    public static boolean userInTrialCohorts(String cohortsIds) {
        if (cohortsIds == null || cohortsIds.isEmpty()) {
            return false;
        }

        // Splits on a bare comma with no trimming, so "5, 9" yields " 9", which matches only an
        // identical entry in Constants.trialCohorts.
        List<String> cohorts = Arrays.asList(cohortsIds.split(","));

        for (String cohortId : Constants.trialCohorts) {
            if (cohorts.contains(cohortId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only MEDIA_MOUNTED counts; a card mounted read-only or absent returns false.
     */
    public static boolean isCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Below API 21 this uses the app's external cache dir. From API 21 on it builds the cache path
     * under the external storage root when the card is mounted, creating it with mkdirs, or else
     * falls back to the internal cache dir.
     */
    public static File getCachePath(Context context) {
        File cache;
        // The threshold here is "< 21" while getDownloadPath uses "> 21". On API 21 itself both
        // methods take their else branch and build paths under the external storage root.
        if (android.os.Build.VERSION.SDK_INT < 21 ) {
            cache = context.getExternalCacheDir();
        }
        else {
            // mkdirs returns false when the folder already exists; that result is ignored because
            // only the path is needed.
            if (isCardAvailable()) {
                File sdCard = Environment.getExternalStorageDirectory();
                cache = new File(sdCard.getAbsolutePath(), "/Android/data/com.quamevio.quamevio/cache");
                cache.mkdirs();
            }
            else {
                cache = context.getCacheDir();
            }
        }
        return cache;
    }

    /**
     * Above API 21 downloads go to the app's external Music files dir. Otherwise they go to a
     * hand-built folder on the mounted card, or to the internal files dir when no card is mounted.
     */
    public static File getDownloadPath(Context context) {
        File path;
        if (android.os.Build.VERSION.SDK_INT > 21 ) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        }
        else {
            if (isCardAvailable()) {
                File sdCard = Environment.getExternalStorageDirectory();
                path = new File(sdCard.getAbsolutePath(), "/Android/data/com.quamevio.quamevio");
                path.mkdirs();
            }
            else {
                path = context.getFilesDir();
            }
        }
        return path;
    }

    /**
     * Asks to preferences if the mix was previously stored
     * @param context Context of the caller
     * @param mix The mix whose status is being checked.
     * @return true if the user has downloaded this mix and its file exists
     */
    public static boolean userDownloadedMix(Context context, RMRMix mix) {
        // Both lists are split on a bare comma with no trimming, so ids only match entries written
        // without spaces, as every writer in this class does.
        Set<String> mixes = new LinkedHashSet(Arrays.asList(RMRPreferences.getDownloadedMixes(context).split(",")));
        Set<String> mixesOnWait = new LinkedHashSet(Arrays.asList(RMRPreferences.getDownloadingMixes(context).split(",")));
        File f = new File(getMixFile(context, mix));

        // If the user lost the mix file in the file system, remove from this list
        if (f.exists() && !mixes.contains(String.valueOf(mix.getMixId())) && !mixesOnWait.contains(String.valueOf(mix.getMixId()))) {
            mixes.add(String.valueOf(mix.getMixId()));
            RMRPreferences.setDownloadedMixes(context, TextUtils.join(",", mixes));
        }
        else if(!f.exists() && mixes.contains(String.valueOf(mix.getMixId()))) {
            // A listed id whose file no longer exists is dropped, so a file deleted outside the
            // app stops counting as downloaded.
            mixes.remove(String.valueOf(mix.getMixId()));
            RMRPreferences.setDownloadedMixes(context, TextUtils.join(",", mixes));
        }

        // Needs both list membership and an existing file. For example, a present file whose id is
        // still downloading returns false.
        return mixes.contains(String.valueOf(mix.getMixId())) && f.exists();
    }

    /**
     * Same self-healing check as userDownloadedMix but against the cache list and the cache path,
     * with no exception for in-progress downloads.
     */
    public static boolean isCachedMix(Context context, RMRMix mix) {
        ArrayList<String> mixes = new ArrayList<String>(Arrays.asList(RMRPreferences.getCachedMixes(context).split(",")));
        File f = new File(getMixStreamFile(context, mix));

        // If the user lost the mix file in the file system, remove from this list
        if (f.exists() && !mixes.contains(String.valueOf(mix.getMixId()))) {
            // A cached file found without a list entry is added, so the list catches up with files
            // left in the cache.
            mixes.add(String.valueOf(mix.getMixId()));
            Set<String> aux = new LinkedHashSet(mixes);
            RMRPreferences.setCachedMixes(context, TextUtils.join(",", aux));
        }
        else if(!f.exists() && mixes.contains(String.valueOf(mix.getMixId()))) {
            // An entry whose cached file has vanished is removed before saving.
            mixes.remove(String.valueOf(mix.getMixId()));
            Set<String> aux = new LinkedHashSet(mixes);
            RMRPreferences.setCachedMixes(context, TextUtils.join(",", aux));
        }

        // True only when the id is listed after the update above and the cache file exists.
        return mixes.contains(String.valueOf(mix.getMixId())) && f.exists();
    }

    /**
     * Generates the path of the file mixName.mp3 in the cache folder, based on the
     * stream file url of the specified mix.
     * @param mix The mix.
     * @return file's path.
     */
    public static String getMixStreamFile(Context context, RMRMix mix) {
        // A null mix gives a null path, unlike getMixFile, which has no null check.
        if (mix == null) {
            return null;
        }

        // Takes the text after the last "/" of the stream file value, e.g. "a/b/abc.mp3" gives
        // "abc.mp3". String.split drops trailing empty parts, so "a/b/" gives "b".
        String[] split = mix.getMixStreamFile().split("/");
        String file = split[split.length - 1];
        String filesDir = RMRUtils.getCachePath(context).toString();
        return filesDir + "/" + file;
    }

    /**
     * Generates the path of the file mixName.mp3 in the download folder, based on the
     * stream file url of the specified mix.
     * @param mix The mix.
     * @return file's path.
     */
    public static String getMixFile(Context context, RMRMix mix) {
        // Uses the same naming rule as getMixStreamFile, so the cached and downloaded copies of
        // one mix share a file name in different folders.
        String[] split = mix.getMixStreamFile().split("/");
        String file = split[split.length - 1];
        String filesDir = RMRUtils.getDownloadPath(context).toString();
        return filesDir + "/" + file;
    }

    /**
     * Fetches the mix from the DB, based on the mixId
     * @param mixId The mix id.
     * @return the mix.
     */
    public static RMRMix getMixById(Context context, int mixId) {
        // Returns whatever the database lookup gives, which the callers in this class treat as
        // null when the id is unknown.
        return QuameVioDb.getInstance().getMix(context.getContentResolver(), mixId);
    }

    /**
     * The active user's mix access string is a comma list; valueInString tolerates spaces around
     * the commas. With no active user this returns false.
     */
    public static boolean userOwnsMix(Context context, int mixId) {
        RMRUser aus = QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
        return aus != null && valueInString(aus.getMixAccess(), String.valueOf(mixId));
    }

    public static boolean mixInMyMixes(Context context, int mixId) {
        RMRUser aus = QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
        if (aus == null) {
            return false;
        }

        // Split with a space-tolerant regex, so "3, 8 ,12" matches mixId 8.
        List<String> downloads = Arrays.asList(aus.getSubscriptionsDownloads().split("\\s*,\\s*"));
        return downloads.contains(String.valueOf(mixId));
    }

    /**
     * Compares each downloading entry with the decimal id exactly; no trimming is done.
     */
    public static boolean userIsDownloadingMix(Context context, RMRMix mix) {
        String []list = RMRPreferences.getDownloadingMixes(context).split(",");
        for (String s : list) {
            if (s.equals("" +mix.getMixId() )) {
                return true;
            }
        }
        return false;
    }

    public static String getIPAddress(Context context) {
        WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wfInfo = wfm.getConnectionInfo();
        return Formatter.formatIpAddress(wfInfo.getIpAddress());
    }

    /**
     * Zero is treated as "no date" and passes through as 0, as does any exception from Joda.
     * Months may be negative to move the date backwards.
     */
    public static long addMonthsToDate(long initialDate, int months) {
        if (initialDate == 0) {
            return 0;
        }

        try {
            DateTime expiry = new DateTime(initialDate);
            // Joda adds calendar months and clamps the day to the end of a shorter month instead
            // of spilling into the next one.
            DateTime newDate = expiry.plusMonths(months);
            return newDate.getMillis();
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * A helper function to convert an InputStream to a string
     * @param is Input stream
     * @return String
     */
    public static String streamToString(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so the first token is the whole
        // stream, decoded as UTF-8. An empty stream gives "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns a value from min to max inclusive. For example, min 3 and max 5 give nextInt(3),
     * that is 0 to 2, plus 3. If max is below min, nextInt throws IllegalArgumentException.
     */
    public static int getRandomNumber(int min, int max) {
        // A new Random is seeded with the current millisecond on each call, so calls in the same
        // millisecond with the same bounds give the same number.
        Random x = new Random(System.currentTimeMillis());
        return x.nextInt(max - min + 1) + min;
    }

    public static String getParameter(String url, String paramName) {
        String res;

        try {
            Uri uri = Uri.parse(url);
            // Yields null when the parameter is absent. Only a throw, for example from an opaque
            // URI such as one with a "mailto:" scheme, gives "".
            res = uri.getQueryParameter(paramName);
        }
        catch (Exception e) {
            res = "";
        }

        return res;
    }

    public static String getCurrentDateString(String format) {
        DateTime now = new DateTime();
        // A non-empty format is a Joda pattern; otherwise DateTime.toString gives the ISO 8601
        // form with the local offset.
        return (StringUtil.isNotEmpty(format) ? now.toString(format) : now.toString());
    }

    /**
     * Picks the first recognised price point from a comma list after a string sort, defaulting to
     * 35. For example, "56, 36" sorts to ["36", "56"] and returns 36.
     */
    public static int getPricePointValue(String pricePoints) {
        if (pricePoints != null && !pricePoints.trim().equals("")) {
            List<String> prices = Arrays.asList(pricePoints.split("\\s*,\\s*"));
            // The sort is by text, not by number, so "100" sorts before "35".
            Collections.sort(prices);

            for (String price : prices ) {
                if (price != null && !price.trim().equals("")) {
                    // Any entry that is not an integer makes parseInt throw NumberFormatException.
                    // Integers outside the listed cases are skipped.
                    switch (Integer.parseInt(price)) {
                        case 35:
                            return 35;
                        case 36:
                            return 36;
                        case 37:
                            return 37;
                        case 38:
                            return 38;
                        case 55:
                            return 55;
                        case 56:
                            return 56;
                    }
                }
            }
        }

        // Reached for a null or blank input, or when no entry is one of the listed values.
        return 35;
    }

    /**
     * A blank list is false. Otherwise the list is split with a space-tolerant regex and
     * singleValue must equal an entry exactly. For example, "3, 43 ,7" contains "43" but not "4".
     */
    public static boolean valueInString(String stringValues, String singleValue) {
        return (!stringValues.trim().equals("") &&
                Arrays.asList(stringValues.split("\\s*,\\s*")).contains(singleValue));
    }

    /**
     * True when any of the comma-separated values is in the comma-separated string.
     */
    public static boolean valuesInString(String stringValues, String values) {
        // Returns at the first hit; the splitting and trimming rules are those of valueInString.
        for (String value : values.split("\\s*,\\s*")) {
            if (valueInString(stringValues, value)) {
                return true;
            }
        }
        return false;
    }

    // Shuffle an array
    public static <E> void shuffleArray(E[] array)
    {
        // A Fisher–Yates shuffle: walking down from the last index, each slot swaps with a random
        // slot at or below it, so every permutation is equally likely.
        Random rng = new Random(System.currentTimeMillis());
        for (int i = array.length - 1; i > 0; i--)
        {
            // The range includes i itself, so an element may stay in place; excluding it would
            // bias the result.
            int index = rng.nextInt(i + 1);
            // Simple swap
            E a = array[index];
            array[index] = array[i];
            array[i] = a;
        }
    }

    /**
     * Merges two arrays without duplicates, up to softLimit entries. The first loop takes
     * non-empty items from a until the count reaches softLimit / 2 (integer division). The second
     * loop adds new, non-empty items from b until the count reaches softLimit. The result comes
     * from a HashSet, so its order follows neither input.
     */
    public static String[] concatenate(String[] a, String[] b, int softLimit) {
        Set<String> set = new HashSet<String>();
        int total = 0;

        for (String s: a) {
            // For example, softLimit 5 gives a cap of 2. With a = {"a","b","c"} and b =
            // {"b","d","e","f"}, this loop keeps a and b, and the next loop skips b, then adds d,
            // e and f, returning 5 items.
            if (total >= (softLimit / 2)) {
                break;
            }

            if (s != null && !s.equals("")) {
                set.add(s);
                // The count rises even when set.add finds a duplicate, so a repeated value in a
                // uses up part of the half share.
                total++;
            }
        }

        for (String s: b) {
            if (total >= softLimit) {
                break;
            }

            // Items already taken are skipped without counting, so b can fill the remaining slots
            // left by a.
            if (set.contains(s) || s.equals("")) {
                continue;
            }

            set.add(s);
            total++;
        }

        return set.toArray(new String[set.size()]);
    }

    public static AlertDialog.Builder buildDialog(Context context, String dialogName, String message) {
        // The dialog theme is applied by wrapping the caller's context, so the caller's own theme
        // does not restyle the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_Dialog));

        builder.setTitle(dialogName);
        builder.setIcon(R.drawable.ic_launcher);
        // Overridden two lines later by setCancelable(false), so the final dialog closes only
        // through its OK button.
        builder.setCancelable(true);
        builder.setMessage(message).setCancelable(false).setPositiveButton(
            "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK only cancels the dialog; callers that need an action must add their own
                // button or listener to the returned builder.
                dialog.cancel();
            }
        });

        // The builder is returned unshown; the caller must call show() or create().
        return builder;
    }


    /**
     * Shows a toast message.
     * @param context Context to show the toast
     * @param text Text to display on the toast
     */
    public static void showToast(Context context, String text) {
        // Defaults to a long toast.
        showToast(context, text, true);
    }

    public static void showToast(Context context, String text, boolean longLength) {
        int time = (longLength) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, text, time).show();
    }

    /**
     * Returns the DP equivalent of the specified pixels.
     * @param context Current context, used to access resources.
     * @param pixel Pixel units
     * @return Equivalent DP value
     */
    public static int toDp(Context context, int pixel) {
        // Divides by the screen density and truncates toward zero. For example, 100 px at density
        // 3.0 gives 33 dp.
        float scale = context.getResources().getDisplayMetrics().density;
        float dpHeight = pixel / scale;
        return (int) dpHeight;
    }

    /**
     * Returns the pixel equivalent of the specified DP.
     * @param context Current context, used to access resources.
     * @param id DP units
     * @return Pixel value
     */
    public static int toPixel(Context context, int id) {
        // Converts through the float version, then truncates. For example, 3 dp at density 1.5
        // gives 4.5, so the result is 4.
        return (int) toPixel(context, Float.valueOf(id));
    }

    /**
     * Returns the pixel equivalent of the specified DP.
     * @param context Current context, used to access resources.
     * @param dp DP unit
     * @return Pixel value
     */
    public static float toPixel(Context context, float dp) {
        // Multiplies by the density with no rounding; the int overload truncates the result.
        float pixel;
        float dpHeight = context.getResources().getDisplayMetrics().density;
        pixel = dp * dpHeight;
        return pixel;
    }






    /*
     * String helpers
     */

    public static boolean isEmpty(String s) {
        // Null, empty and whitespace-only strings all count as empty.
        return (s == null || s.isEmpty() || s.trim().isEmpty());
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * With no arguments the loop never runs and the result is false.
     */
    public static boolean isAnyoneEmpty(String... str) {
        for(String s: str) {
            if (RMRUtils.isEmpty(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null collection counts as empty, as does one with no elements.
     */
    public static boolean isEmpty(Collection c) {
        return (c == null || c.isEmpty());
    }

    public static boolean isNotEmpty(Collection c) {
        return !isEmpty(c);
    }

    /**
     * Also false when called with no arguments.
     */
    public static boolean isAnyoneTrue(boolean... b) {
        for(boolean bb: b) {
            if (bb == true) {
                return true;
            }
        }

        return false;
    }





    /*
     * Keyboard helpers
     */

    public static void hideKeyboard(View view){
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so a call while the keyboard is already
            // visible hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Grants access to premium users and to members of cohort "43". Otherwise it logs a
     * "modalOpen" event with the keyword to both Flurry and Mixpanel and returns false. The caller
     * must show any upgrade UI itself, since none is created here.
     */
    public static boolean verifyMyBeatAccess(final Activity act) {
        RMRUser user = QuameVioDb.getInstance().getActiveUser(act.getContentResolver());
        // The cohort lookup reads the active user's cohort string, so a non-premium caller needs
        // an active user in the database.
        if (!RMRUtils.userIsPremium(act) && !RMRUtils.valueInString(user.getCohortIds(), "43")) {
            // Track that the upgrade modal is shown
            Map<String, String> params = new HashMap<>(1);
            // The same single-entry map feeds both analytics calls, so the two event payloads
            // match.
            params.put("keyword", "tempo_byrunrocker");
            FlurryAgent.logEvent("modalOpen", params);
            MixpanelAPI.getInstance(act, "YOUR_MIXPANEL_TOKEN").track("modalOpen", new JSONObject(params));
            return false;
        }
        return true;
    }

    /**
     * Picks the screen to launch from an optional bundle and the connection state, and returns
     * null when no user is active. redirectPage 1 means "open a mix" with its id taken from
     * "mixFromEmail"; values 2 to 5 choose a navigation target; any other value is ignored.
     */
    public static Intent getIntent(Context context, Bundle bundle) {
        String mixId = null;
        int type = 0;
        boolean redirectToMix = false;

        if (bundle != null && bundle.containsKey("redirectPage")) {
            switch (bundle.getInt("redirectPage")) {
                case 1:
                    // getString with a default returns "" when the key is missing or maps to null,
                    // so mixId is never null when redirectToMix is set.
                    mixId = bundle.getString("mixFromEmail", "");
                    redirectToMix = true;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 4;
                    break;
                case 5:
                    type = 5;
                    break;
            }
        }

        // Check if there is a valid user logged in, if not, return no intent

        if(Connectivity.isConnected(context)) {
            // Clear downloading mixes for this instance
            RMRPreferences.setDownloadingMixes(context, "");
            // Online start-up first resets the in-progress download list and the last played mix,
            // even if this call then returns null.
            RMRPreferences.setLastPlayedMix(context, "");
            boolean isRegistration = (bundle != null && bundle.containsKey("registration"));

            RMRUser user = QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
            // With no active user there is no screen to open, so callers get null.
            if(user == null) {
                return null;
            }
            else if (user.getUserId() != -1) {
                // Ties Mixpanel People data to the numeric user id, then sets up push handling and
                // clears the stored push registration id, in that order. A user id of -1 skips
                // this step.
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
                MixpanelAPI.People people = mixpanel.getPeople();
                people.identify("" + user.getUserId());
                people.initPushHandling("YOUR_GCM_SENDER_ID");
                people.clearPushRegistrationId();
            }

            // A one-shot flag: it is reset to false here and this call returns null, so the next
            // call carries on to build an Intent.
            if (RMRPreferences.getLoginRegisterDialogShowed(context)) {
                RMRPreferences.setLoginRegisterDialogShowed(context, false);
                return null;
            }

            // mixId must be a decimal integer, or parseInt throws. The mix is loaded from the
            // database and passed whole under "Mix".
            if (redirectToMix && !mixId.isEmpty()) {
                RMRMix mix = QuameVioDb.getInstance().getMix(context.getContentResolver(), Integer.parseInt(mixId));
                Intent mixActivity = new Intent(context, MixContentActivity.class);
                mixActivity.putExtra("comesFromMail", "true");
                mixActivity.putExtra("Mix", mix);
                return mixActivity;
            }
            else {
                Intent navActivity = new Intent(context, NavigationActivity.class);
                // Registration takes priority over the redirect type. For type 4 the target
                // depends on premium status: 5 for premium users, 0 otherwise. With no matching
                // type, no "display_fragment" extra is set.
                if (isRegistration) {
                    navActivity.putExtra("display_fragment", 9);
                }
                else if (type == 2) {
                    navActivity.putExtra("display_fragment", 7);
                }
                else if (type == 3) {
                    navActivity.putExtra("display_fragment", 14);
                }
                else if (type == 4) {
                    if (!userIsPremium(context)) {
                        navActivity.putExtra("display_fragment", 0);
                    } else {
                        navActivity.putExtra("display_fragment", 5);
                    }
                }
                else if (type == 5) {
                    navActivity.putExtra("display_fragment", 1);
                }
                return navActivity;
            }
        }
        else {
            // The offline path also returns null without an active user, but it leaves the saved
            // lists and flags untouched.
            RMRUser user = QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
            if(user == null) {
                return null;
            }
            else {
                if (redirectToMix && StringUtil.isNotEmpty(mixId)) {
                    Intent mixActivity = new Intent(context, MixContentActivity.class);
                    // Offline, the raw id string is put under "Mix" instead of a loaded mix, so
                    // MixContentActivity may receive either type under that key.
                    mixActivity.putExtra("Mix", mixId);
                    return mixActivity;
                }
                else {
                    // Offline, only type 2 chooses a target (7); registration and the other types
                    // open the default navigation screen.
                    Intent navActivity = new Intent(context, NavigationActivity.class);
                    if (type == 2) {
                        navActivity.putExtra("display_fragment", 7);
                    }
                    return navActivity;
                }
            }
        }
    }

    /**
     * A mix is on the device when the user downloaded it or its stream is cached.
     */
    public static boolean isDownloadedMix(Context context, RMRMix mix)
    {
        // The || short-circuits, so the cache list is resynchronised only when the download check
        // fails.
        return userDownloadedMix(context, mix) || isCachedMix(context, mix);
    }

    /**
     * A steady BPM is a value that is neither building nor varying and is numeric after trimming.
     * For example, "128" is steady, while "120-130" and "Varies" are not.
     */
    public static boolean hasSteadyBpm(RMRMix mix)
    {
        // Any exception, such as a null BPM field, makes the answer false instead of failing the
        // caller.
        try {
            String bpm = mix.getMixBpm().trim();
            return (!hasBuildingBpm(mix) && !hasVaryingBpm(mix) && StringUtil.isNumeric(bpm));
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Indicates if the specified mix has building BPM
     * @param mix mix
     * @return true if the mix has building BPM
     */
    public static boolean hasBuildingBpm(RMRMix mix) {
        // Case-insensitive substring test: "120 to 140" or "120-140" count as building.
        String bpm = mix.getMixBpm().toLowerCase().trim();
        return bpm.contains("to") || bpm.contains("-");
    }

    /**
     * Indicates if the specified mix has varying BPM
     * @param mix mix
     * @return true if the mix has varying BPM
     */
    public static boolean hasVaryingBpm(RMRMix mix) {
        // Matched case-insensitively anywhere in the text, so "Varies" and "varies throughout"
        // both count.
        String bpm = mix.getMixBpm().toLowerCase().trim();
        return bpm.contains("varies");
    }

    ///
    /// Renders a stars view
    ///
    public static void renderRatingStars(RMRMix currentMix, TextView mixVotes, ImageView imgVw1, ImageView imgVw2,
                                         ImageView imgVw3, ImageView imgVw4, ImageView imgVw5) {

        // Converts the mix rating to a 0 to 5 scale by dividing by 20, then fills five images.
        // Whole stars get p_100 and the next star gets a partial image in 0.2 steps. A rating
        // above 5 leaves the images unchanged and only updates the vote text.
        int votes = currentMix.getMixVotes();
        // For example, a rating of 70 gives 3.5, which falls in the 3.4 to 3.6 band: three p_100
        // images, p_60 on the fourth, and p_0 on the fifth.
        double rating = currentMix.getMixRating() / 20.0;

        // In each band a value above the .8 step rounds up to a full star. For example, 0.9 shows
        // the first image as p_100.
        if (rating < 1) {
            if (rating == 0) {
                imgVw1.setImageResource(R.drawable.p_0);
                imgVw2.setImageResource(R.drawable.p_0);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 0 && rating <= 0.2) {
                imgVw1.setImageResource(R.drawable.p_20);
                imgVw2.setImageResource(R.drawable.p_0);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 0.2 && rating <= 0.4) {
                imgVw1.setImageResource(R.drawable.p_40);
                imgVw2.setImageResource(R.drawable.p_0);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 0.4 && rating <= 0.6) {
                imgVw1.setImageResource(R.drawable.p_60);
                imgVw2.setImageResource(R.drawable.p_0);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 0.6 && rating <= 0.8) {
                imgVw1.setImageResource(R.drawable.p_80);
                imgVw2.setImageResource(R.drawable.p_0);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else {
                //rating< 1
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_0);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            }
        } else if (rating < 2) {
            // An exact whole number is tested first so that it shows no partial image; for
            // example, 1.0 gives one p_100 and four p_0.
            if (rating == 1) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_0);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 0 && rating <= 1.2) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_20);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 1.2 && rating <= 1.4) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_40);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 1.4 && rating <= 1.6) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_60);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 1.6 && rating <= 1.8) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_80);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else {
                //rating< 2
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            }
        } else if (rating < 3) {
            if (rating == 2) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_0);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 2 && rating <= 2.2) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_20);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 2.2 && rating <= 2.4) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_40);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 2.4 && rating <= 2.6) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_60);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 2.6 && rating <= 2.8) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_80);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else {
                //rating< 3
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            }
        } else if (rating < 4) {

            if (rating == 3) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_0);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 3 && rating <= 3.2) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_20);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 3.2 && rating <= 3.4) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_40);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 3.4 && rating <= 3.6) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_60);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 3.6 && rating <= 3.8) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_80);
                imgVw5.setImageResource(R.drawable.p_0);
            } else {
                //rating< 4
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_100);
                imgVw5.setImageResource(R.drawable.p_0);
            }

        } else if (rating < 5) {
            if (rating == 4) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_100);
                imgVw5.setImageResource(R.drawable.p_0);
            } else if (rating > 4 && rating <= 4.2) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_100);
                imgVw5.setImageResource(R.drawable.p_20);
            } else if (rating > 4.2 && rating <= 4.4) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_100);
                imgVw5.setImageResource(R.drawable.p_40);

            } else if (rating > 4.4 && rating <= 4.6) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_100);
                imgVw5.setImageResource(R.drawable.p_60);

            } else if (rating > 4.6 && rating <= 4.8) {
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_100);
                imgVw5.setImageResource(R.drawable.p_80);

            } else {
                //rating< 5
                imgVw1.setImageResource(R.drawable.p_100);
                imgVw2.setImageResource(R.drawable.p_100);
                imgVw3.setImageResource(R.drawable.p_100);
                imgVw4.setImageResource(R.drawable.p_100);
                imgVw5.setImageResource(R.drawable.p_100);
            }
        } else if(rating == 5) {
            // Only an exact 5.0 reaches this branch, since values just under 5 are handled by the
            // band above.
            imgVw1.setImageResource(R.drawable.p_100);
            imgVw2.setImageResource(R.drawable.p_100);
            imgVw3.setImageResource(R.drawable.p_100);
            imgVw4.setImageResource(R.drawable.p_100);
            imgVw5.setImageResource(R.drawable.p_100);
        }

        // The vote count is shown in parentheses, e.g. "(12)".
        mixVotes.setText("(" + votes + ")");
    }

    /**
     * Gets the track that is currently active
     * @param tracks tracklist
     * @param currentTime position
     * @return current track
     */
    public static RMRMixTrack getCurrentTrack(ArrayList<RMRMixTrack> tracks, long currentTime) {
        // A null or empty list has no current track.
        if (tracks == null || tracks.isEmpty()) {
            return null;
        }

        try {
            int currentTrackIndex = tracks.size() - 1;
            // Walks back from the last track until one starts at or before currentTime, which
            // assumes tracks are sorted by ascending start time. For example, starts 0, 180000 and
            // 360000 with time 200000 stop at index 1.
            while (currentTrackIndex > -1 && currentTime < tracks.get(currentTrackIndex).getTrackStartTime()) {
                currentTrackIndex--;
            }

            // Index -1 means currentTime is before every start, so null is returned.
            if (currentTrackIndex <= tracks.size() - 1 && currentTrackIndex > -1) {
                return tracks.get(currentTrackIndex);
            }
        }
        catch (Exception ex) {
            // Any exception is logged at verbose level and the method returns null instead of
            // throwing.
            Log.v("RMRUtils", "RMRUtils.getCurrentTrack()" + ex.getMessage());
        }

        return null;
    }

    public static int getResourceIdFromString(Context con, ResourceType type, String picture)
            throws Resources.NotFoundException
    {
        String pkgName = con.getPackageName();
        // getIdentifier looks the name up under this app's package with the given resource type
        // name and returns 0 when nothing matches.
        int resId = con.getResources().getIdentifier(picture, type.getResourceType(), pkgName);
        if (resId == 0)
        {
            // Zero is turned into NotFoundException so callers never pass id 0 to resource
            // loaders.
            throw new Resources.NotFoundException("Resource ID " + picture + " does not exist.");
        }
        return resId;
    }

    /**
     * Picks the interval from the active user's cohorts, tested in order 71, 72, 73, so the first
     * match wins when a user is in several. Cohort 71 gives 900 (15 × 60), 72 gives 1500 (25 × 60)
     * and 73 gives 600 (10 × 60). No user or no matching cohort gives 1500.
     */
    public static long getInterruptInterval(Context context) {
        RMRUser user = QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
        if (user == null) {
            return 25 * 60;
        }

        if (valueInString(user.getCohortIds(), "71")) {
            return 15 * 60;
        }
        else if (valueInString(user.getCohortIds(), "72")) {
            return 25 * 60;
        }
        else if (valueInString(user.getCohortIds(), "73")) {
            return 10 * 60;
        }

        return 25 * 60;
    }

    public static boolean isCorruptedFile(RMRMix mix, File f) {
        // Check if it is more than a header
        if (f.length() < 300) {
            // Any file under 300 bytes is treated as corrupt whatever the mix length.
            return true;
        }

        // Assume that a 192kbps file is always larger than the same mix with lower compression rate
        long expectedSize = 192L * mix.getTechnicalMixLength() / 8; // 192 is the 192kbps (256, 320, etc..)
        // The 192L makes the product a long, so a large mix length cannot overflow int. For
        // example, a length of 60000 gives an expected size of 1,440,000, so a file of 1,439,700
        // bytes or less is flagged; the 300 bytes act as slack.
        if (expectedSize >= f.length() + 300) {
            Log.e("RMRUtils", "Corrupted file was detected, file size: " +
                    f.length() + ", Should be approx. " + expectedSize);
            return true;
        }

        return false;
    }

    public static void goToPlayStore(Context context) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // First tries the store app through the market scheme; if no activity handles it,
            // ActivityNotFoundException falls back to the https store page for the same package.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Checks if the oreo version of android is in use.
     * This is useful when implementing methods or actions that vary between versions.
     * @return If the current device is running under oreo or newest.
     */
    public static boolean hasOreo() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Checks if the marshmallow version of android is in use.
     * This is useful when implementing methods or actions that vary between versions.
     * @return If the current device is running under android 6 or newest.
     */
    public static boolean hasMarshmallow() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Checks if the lollipop version of android is in use.
     * This is useful when implementing methods or actions that vary between versions.
     * @return If the current device is running under lollipop or newest.
     */
    public static boolean hasLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if the kitkat version of android is in use.
     * This is useful when implementing methods or actions that vary between versions.
     * @return If the current device is running under kitkat or newest.
     */
    public static boolean hasKitKat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Checks if the jellybeans MR1 version of android is in use.
     * This is useful when implementing methods or actions that vary between versions.
     * @return If the current device is running under jellybeans MR1 or newest.
     */
    public static boolean hasJellybeansMR1() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Checks if the jellybeans version of android is in use.
     * This is useful when implementing methods or actions that vary between versions.
     * @return If the current device is running under jellybeans or newest.
     */
    public static boolean hasJellybeans() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void setFullScreen(Window w) {
        // Passes the same flag as value and mask, so only FLAG_FULLSCREEN changes and the other
        // window flags stay as they were.
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setFullScreenBehindStatusBar(Window w) {
        // Returns early below Lollipop because setStatusBarColor exists only from API 21.
        if (!hasLollipop()) {
            return;
        }

        // The stable and fullscreen layout flags let content draw under the status bar without the
        // layout jumping when the bars change; the transparent colour then shows that content
        // through the bar.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        w.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Recursively walks dir and returns false as soon as any entry name at any depth contains
     * ".db". Otherwise it returns true; a plain file or an empty directory returns true at once.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child: children) {
                if (child.contains(".db")) {
                    return false;
                }

                boolean success = deleteDirectory(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds an android.resource URI string from the package name and the numeric raw id, which
     * media APIs can open as a path.
     */
    public static String getFilePathFromRaw(Context c, int resourceId) {
        return "android.resource://" + c.getPackageName() + "/" + resourceId;
    }

    /**
     * Each item gets an equal share of the screen width after removing a margin of 2 × offset dp
     * per item. For example, a screen 1080 wide, 3 items per row, offset 4 and density 2.0 give 16
     * px per item, 48 in total, and (1080 − 48) / 3 = 344.
     */
    public static int getGridItemDimension(Context context, int itemsPerRow, int offset) {
        int width;
        int totalOffset;

        // The margin is converted to pixels per item, so offset is taken in dp; integer division
        // then drops any remainder of the width.
        totalOffset = itemsPerRow * (toPixel(context, 2 * offset));
        width = RMRApplication.screenWidth - totalOffset;
        width /= itemsPerRow;

        return width;
    }

    public static int getGridHeight(Context context, int itemsPerRow, int items, int
            itemHeight, int offset) {
        int height;
        int totalOffset;
        int rows;

        // Rounds the row count up. For example, 7 items at 3 per row give 2 + 1 = 3 rows.
        // itemsPerRow must not be zero, or the division throws ArithmeticException.
        rows = (items / itemsPerRow) + ((items % itemsPerRow) == 0 ? 0 : 1);
        totalOffset = rows * (toPixel(context, 2 * offset));

        // Each row adds its item height plus a 2 × offset dp margin in pixels; for example, 3 rows
        // of 200 at 16 px margin each give 648.
        height = (rows * itemHeight) + totalOffset;
        return height;
    }

    public static JSONArray getPartnerList(Context context) {
        // The name already carries the "raw/" type, so getIdentifier resolves the raw resource
        // named partners and ignores the "json" default type.
        int id = context.getResources().getIdentifier("raw/partners", "json", context.getPackageName());
        InputStream jsonStream = context.getResources().openRawResource(id);

        JSONArray obj = null;
        try {
            // Reads the whole raw resource as UTF-8 text, then parses it as a JSON array.
            String jsonData = RMRUtils.streamToString(jsonStream);
            obj = new JSONArray(jsonData);
        } catch (JSONException e) {
            // Text that is not a JSON array yields null, so callers must check for null.
            obj = null;
        }

        return obj;
    }
}
