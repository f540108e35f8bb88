/*
 * Keeps app settings in one private SharedPreferences file and exposes them through static get and
 * set pairs, one for each key constant. These cover notification and explicit-content switches,
 * saved search filters, one-time dialog and tutorial flags, navigation targets, and comma lists of
 * mix ids, so callers never handle key names or defaults. Every call looks the file up again
 * through getSettings, and each setter opens its own editor, so separate setters are never grouped
 * into one write; only setManualMixBpm writes two keys together. Most setters commit at once,
 * three boolean setters near the end use apply, and account fields are read from and written to
 * the database's active user row instead.
 */
package com.quamevio.quamevio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRUser;

/**
 * Holds only static members and no state of its own: every value lives either in the preferences
 * file or in the database, so any caller with a Context sees the same values.
 */
public class RMRPreferences {

    /**
     * The string values, not the constant names, are the keys stored on disk; changing a value
     * leaves anything saved under the old key unread, and callers would then get the getter's
     * default instead.
     */
    private static final String ALLOW_NOTIFICATIONS = "allow_notifications";
    private static final String APP_TUTORIAL_SHOWN = "app_tutorial_shown";
    private static final String SEARCH_TERM = "search_term";
    private static final String SEARCH_BPM = "search_bpm";
    private static final String SEARCH_LENGTH = "search_length";
    private static final String BPM_MIX = "bpm_mix";
    private static final String MANUAL_MIX_BPM = "manual_mix_bpm";
    private static final String SEARCH_GENRE = "search_genre";
    private static final String SHOWN_COACH_GENRES = "shown_coach_genres";
    private static final String SHOWN_COACH_SEARCH = "shown_coach_search";
    private static final String SEARCH_EXPLICIT = "search_explicit";
    private static final String DOWNLOAD_MIXES = "download_mixes";
    private static final String USER_SUBS_DOWNLOADS = "user_subs_downloads";
    private static final String ALLOW_EXPLICIT = "allow_explicit";
    private static final String DOWNLOADED_MIXES = "downloaded_mixes";
    private static final String DOWNLOADING_MIXES = "downloading_mixes";
    private static final String CACHED_MIXES = "cached_mixes";
    private static final String LAST_PLAYED_MIX = "last_played_mix";
    private static final String LAST_USERNAME = "last_username";
    private static final String LAST_PASSWORD = "last_password";
    private static final String GO_TO_ACTIVITY = "go_to_activity";
    private static final String USER_CUSTOM_SORT = "user_custom_sort";
    private static final String RECOMMENDED_MIXES = "recommended_mixes";
    private static final String CAN_SHOW_AD = "can_show_ad";
    private static final String MIX_DETAIL_ADS = "mix_detail_ads";
    private static final String LOGIN_REGISTER_DIALOG_SHOWED = "login_register_dialog_showed";
    private static final String GO_TO_MIX = "go_to_mix";
    private static final String LEGACY_USER = "legacy_user";
    private static final String CURRENT_PERCENTAGE = "current_percentage";
    /**
     * The stored key is "bpm_setting", singular, while the constant's name is plural; only the
     * string matters for reading back saved values.
     */
    private static final String BPM_SETTINGS = "bpm_setting";
    private static final String GO_TO_FRAGMENT = "go_to_fragment";
    private static final String GO_TO_MIX_FRAGMENT = "go_to_mix_fragment";
    private static final String PLAYING_CIRCLE_CASE_CLOSED = "playing_circle_case_closed";
    private static final String MIX_FINISHED = "mix_finished";
    private static final String MIX_PAUSED = "mix_paused";
    private static final String NEW_MIXES_AVAILABLE = "new_mixes_available";
    private static final String SHOW_NEW_MIXES_DIALOG = "show_new_mixes_dialog";
    private static final String NEW_MIXES = "new_mixes";
    private static final String ORDER_BY = "order_by";
    private static final String SEARCH_TAGS = "search_tags";
    private static final String LIMIT = "limit";
    private static final String SEARCH_HOTTEST = "search_hottest";
    private static final String SEARCH_RECOMMENDED = "search_recommended";
    private static final String FILTER_SORT_ORDER = "filter_sort_order";
    private static final String NOW_PLAYING_BANNER_AD = "now_playing_banner_ad";
    private static final String BROWSE_BANNER_AD = "browse_banner_ad";
    private static final String MIX_DETAIL_BANNER_AD = "mix_detail_banner_ad";
    /**
     * Stored under "shown_trial_ended" and read and written only through getShownBackFromTrial and
     * setShownBackFromTrial.
     */
    private static final String SHOWN_TRIAL_ENDED_DIALOG = "shown_trial_ended";
    private static final String SEEN_BUBBLE_BROWSE = "seen_bubble_browse";
    private static final String SEEN_BUBBLE_SELECT_GENRES = "seen_bubble_select_genres";
    private static final String SEEN_BUBBLE_MY_MIXES = "seen_bubble_my_mixes";
    private static final String SEEN_BUBBLE_SEARCH = "seen_bubble_search";
    private static final String SEEN_BUBBLE_MIX_DETAILS = "seen_bubble_mix_details";
    private static final String SEEN_BUBBLE_PLAY_BAR = "seen_bubble_play_bar";
    private static final String SEEN_BUBBLE_FILTER = "seen_bubble_filter";
    private static final String SEEN_BUBBLE_PLAY_SELECTION = "seen_bubble_play_selection";
    private static final String SEEN_BUBBLE_NOW_PLAYING = "seen_bubble_now_playing";
    private static final String HOTTEST_MIXES = "hottest_mixes";
    private static final String TOP_RATED_MIXES = "top_rated_mixes";
    private static final String SHOWN_UPGRADE_DIALOG = "shown_upgrade_dialog";
    private static final String SHOWN_APP_VERSION_DIALOG = "shown_app_version_dialog";
    private static final String SHOWN_WORKOUT_NOW_DIALOG = "shown_workout_now_dialog";
    private static final String SHOW_INTERRUPTION = "show_interruption";
    private static final String SEEN_MANUAL_TUTORIAL = "seen_manual_tutorial";
    private static final String SEEN_STEPS_TUTORIAL = "seen_steps_tutorial";
    private static final String LATEST_MIXES = "latest_mixes";
    private static final String HAS_PREFERENCES = "has_preferences";
    private static final String HAS_RECOMMENDATIONS = "has_recommendations";


    private static final String SEEN_PUSH_OPT_IN = "seen_push_opt_in";
    private static final String SHOW_POSITIVE_COMMENT_DIALOG = "show_positive_comment_dialog";

    /**
     * Opens the named file with MODE_PRIVATE, so only this app can read it; the platform hands
     * back the same cached SharedPreferences object for the same name within a process, so calling
     * this on every get and set does not reload the file each time.
     */
    public static SharedPreferences getSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "rock_my_run_preferences", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Returns a fresh editor on each call; puts on it change nothing until commit or apply runs,
     * which is why setManualMixBpm chains two puts before a single commit.
     */
    public static SharedPreferences.Editor getSettingsEditor(Context context) {
        return getSettings(context).edit();
    }

    /**
     * Defaults to true, so notifications read as allowed on a fresh install until
     * setAllowNotifications stores a value.
     */
    public static boolean getAllowNotifications(Context context) {
        return getSettings(context).getBoolean(ALLOW_NOTIFICATIONS, true);
    }

    public static void setAllowNotifications(Context context, boolean allowNotifications) {
        // commit writes the change to disk before returning, so a setter that uses it blocks the
        // calling thread for the length of the write.
        getSettingsEditor(context).putBoolean(ALLOW_NOTIFICATIONS, allowNotifications).commit();
    }



    public static void setAppTutorialShown(Context context, boolean value) {
        getSettingsEditor(context).putBoolean(APP_TUTORIAL_SHOWN, value).commit();
    }

    public static boolean getAppTutorialShown(Context context) {
        return getSettings(context).getBoolean(APP_TUTORIAL_SHOWN, false);
    }

    public static void setSearchTerm(Context context, String searchTerm) {
        getSettingsEditor(context).putString(SEARCH_TERM, searchTerm).commit();
    }

    public static String getSearchTerm(Context context) {
        // String getters in this class default to "" rather than null, so a key that has never
        // been set, such as the search term on a fresh install, comes back as "".
        return getSettings(context).getString(SEARCH_TERM, "");
    }

    public static void setSearchBpm(Context context, String searchBpm) {
        getSettingsEditor(context).putString(SEARCH_BPM, searchBpm).commit();
    }

    public static String getSearchBpm(Context context) {
        return getSettings(context).getString(SEARCH_BPM, "");
    }

    public static void setSearchGenre(Context context, String searchGenre) {
        getSettingsEditor(context).putString(SEARCH_GENRE, searchGenre).commit();
    }

    public static String getSearchGenre(Context context) {
        return getSettings(context).getString(SEARCH_GENRE, "");
    }

    public static void setShownCoachGenres(Context context, boolean shown) {
        getSettingsEditor(context).putBoolean(SHOWN_COACH_GENRES, shown).commit();
    }

    /**
     * Reads the same key that setShownCoachGenres writes, with false until that setter runs.
     */
    public static boolean getShownCoachGeneres(Context context) {
        return getSettings(context).getBoolean(SHOWN_COACH_GENRES, false);
    }

    public static void setShownCoachSearch(Context context, boolean shown) {
        getSettingsEditor(context).putBoolean(SHOWN_COACH_SEARCH, shown).commit();
    }

    public static boolean getShownCoachSearch(Context context) {
        return getSettings(context).getBoolean(SHOWN_COACH_SEARCH, false);
    }

    public static void setSearchLength(Context context, String searchLength) {
        getSettingsEditor(context).putString(SEARCH_LENGTH, searchLength).commit();
    }

    public static String getSearchLength(Context context) {
        return getSettings(context).getString(SEARCH_LENGTH, "");
    }

    public static void setSearchExplicit(Context context, String searchExplicit) {
        getSettingsEditor(context).putString(SEARCH_EXPLICIT, searchExplicit).commit();
    }

    public static String getSearchExplicit(Context context) {
        return getSettings(context).getString(SEARCH_EXPLICIT, "");
    }

    /** Comma list of the mix ids queued for download. */
    public static void setDownloadMixes(Context context, String downloadMixes) {
        // The whole list is replaced on each call; to add one id a caller must read the list with
        // getDownloadMixes, change it, and write it back, since no merging happens here.
        getSettingsEditor(context).putString(DOWNLOAD_MIXES, downloadMixes).commit();
    }

    public static String getDownloadMixes(Context context) {
        return getSettings(context).getString(DOWNLOAD_MIXES, "");
    }

    /** Comma list of the mix ids the user added to My Mixes. */
    public static void setUserSubsDownloads(Context context, String userSubsDownloads) {
        // Like the download queue, this replaces the whole stored list in one write.
        getSettingsEditor(context).putString(USER_SUBS_DOWNLOADS, userSubsDownloads).commit();
    }

    public static String getUserSubsDownloads(Context context) {
        return getSettings(context).getString(USER_SUBS_DOWNLOADS, "");
    }

    public static void setAllowExplicit(Context context, boolean allowExplicit) {
        getSettingsEditor(context).putBoolean(ALLOW_EXPLICIT, allowExplicit).commit();
    }

    public static boolean getAllowExplicit(Context context) {
        // Defaults to true, the same value clearFilters writes back, so a cleared filter and a
        // fresh install read the same.
        return getSettings(context).getBoolean(ALLOW_EXPLICIT, true);
    }

    public static void setCachedMixes(Context context, String cachedMixes) {
        getSettingsEditor(context).putString(CACHED_MIXES, cachedMixes).commit();
    }

    public static String getCachedMixes(Context context) {
        return getSettings(context).getString(CACHED_MIXES, "");
    }

    /**
     * Downloaded and downloading lists are kept under separate keys, so moving an id from one to
     * the other takes two setter calls and two separate commits.
     */
    public static void setDownloadedMixes(Context context, String downloadedMixes) {
        getSettingsEditor(context).putString(DOWNLOADED_MIXES, downloadedMixes).commit();
    }

    public static String getDownloadedMixes(Context context) {
        return getSettings(context).getString(DOWNLOADED_MIXES, "");
    }

    public static void setDownloadingMixes(Context context, String downloadingMixes) {
        // Stores the in-progress list as one string, replacing whatever was kept before.
        getSettingsEditor(context).putString(DOWNLOADING_MIXES, downloadingMixes).commit();
    }

    public static String getDownloadingMixes(Context context) {
        return getSettings(context).getString(DOWNLOADING_MIXES, "");
    }

    public static void setLastPlayedMix(Context context, String lastMix) {
        // Stores the last played mix as a string, replacing the earlier value.
        getSettingsEditor(context).putString(LAST_PLAYED_MIX, lastMix).commit();
    }

    public static String getLastPlayedMix(Context context) {
        return getSettings(context).getString(LAST_PLAYED_MIX, "");
    }

    public static void setLastUsername(Context context, String lastUsername) {
        // Stores the username as given; an empty string reads back the same as never having stored
        // one.
        getSettingsEditor(context).putString(LAST_USERNAME, lastUsername).commit();
    }

    public static String getLastUsername(Context context) {
        return getSettings(context).getString(LAST_USERNAME, "");
    }

    /**
     * The password is not kept in plain text: this clears any stored copy instead.
     */
    public static void setLastPassword(Context context, String lastPassword) {
        // The lastPassword argument is not used; the only effect is removing the key, so after
        // this runs getLastPassword returns "".
        getSettingsEditor(context).remove(LAST_PASSWORD).commit();
    }

    public static String getLastPassword(Context context) {
        // Returns "" whenever the key is absent, which includes every time after setLastPassword
        // has run.
        return getSettings(context).getString(LAST_PASSWORD, "");
    }

    public static void setGoToActivity(Context context, String lastPassword) {
        // Stores the string argument under the go-to-activity key; the matching getter returns ""
        // when nothing is stored.
        getSettingsEditor(context).putString(GO_TO_ACTIVITY, lastPassword).commit();
    }

    public static String getGoToActivity(Context context){
        return getSettings(context).getString(GO_TO_ACTIVITY, "");
    }

    public static void setUserCustomSort(Context context, String userSort) {
        // Stores the custom sort as a single string, replacing any earlier value.
        getSettingsEditor(context).putString(USER_CUSTOM_SORT, userSort).commit();
    }

    public static String getUserCustomSort(Context context){
        return getSettings(context).getString(USER_CUSTOM_SORT, "");
    }

    public static void setRecommendedMixes(Context context, String userSort) {
        // Stores the recommended list as one string under its own key, separate from the hottest,
        // top-rated and latest lists.
        getSettingsEditor(context).putString(RECOMMENDED_MIXES, userSort).commit();
    }

    public static String getRecommendedMixes(Context context){
        return getSettings(context).getString(RECOMMENDED_MIXES, "");
    }
    public static void setCanShowAd(Context context, boolean showAd){
        // Stores the boolean under CAN_SHOW_AD.
        getSettingsEditor(context).putBoolean(CAN_SHOW_AD, showAd).commit();
    }


    public static void setMixDetailAds(Context context, int ads){
        // Stores an int under MIX_DETAIL_ADS, kept apart from the boolean MIX_DETAIL_BANNER_AD
        // key.
        getSettingsEditor(context).putInt(MIX_DETAIL_ADS, ads).commit();
    }

    public static void setLoginRegisterDialogShowed(Context context, boolean showed){
        // Records whether the login or register dialog was shown; the getter defaults to false.
        getSettingsEditor(context).putBoolean(LOGIN_REGISTER_DIALOG_SHOWED, showed).commit();
    }

    public static boolean getLoginRegisterDialogShowed(Context context){
        return getSettings(context).getBoolean(LOGIN_REGISTER_DIALOG_SHOWED, false);
    }

    public static void setGoToMix(Context context, int mixId){
        // Stores the mix id as an int, replacing any earlier target.
        getSettingsEditor(context).putInt(GO_TO_MIX, mixId).commit();
    }

    public static int getGoToMix(Context context){
        // Returns -1 when nothing has been stored, so callers can tell that no target mix was set.
        return getSettings(context).getInt(GO_TO_MIX, -1);
    }

    public static int getLegacyUser(Context context){
        // Defaults to 0 when no legacy value has been stored.
        return getSettings(context).getInt(LEGACY_USER, 0);
    }

    public static void setLegacyUser(Context context, int legacyUser){
        getSettingsEditor(context).putInt(LEGACY_USER, legacyUser).commit();
    }

    public static void setCurrentPercentage(Context context, float percentage) {
        // Stored as a float; the getter returns 0 until this runs.
        getSettingsEditor(context).putFloat(CURRENT_PERCENTAGE, percentage).commit();
    }

    public static float getCurrentPercentage(Context context) {
        return getSettings(context).getFloat(CURRENT_PERCENTAGE, 0);
    }

    /** Whether the mix plays at a BPM the user set for it. */
    public static boolean getBpmMix(Context context) {
        // Written only through setManualMixBpm, which keeps this flag in step with the stored BPM
        // string.
        return getSettings(context).getBoolean(BPM_MIX, false);
    }

    /** The BPM the user set for the mix: "160", or "120 to 140 5%" for a mix whose BPM varies. */
    public static void setManualMixBpm(Context context, String bpm) {
        // Both puts go into one editor and one commit, so the string and the flag are written
        // together; for example "160" stores the string and true, while "" stores "" and false. A
        // null argument is not stored as a string: it clears the BPM key, so getManualMixBpm
        // returns "", and the flag is stored as false.
        getSettingsEditor(context).putString(MANUAL_MIX_BPM, bpm)
                .putBoolean(BPM_MIX, bpm != null && !bpm.isEmpty()).commit();
    }

    public static String getManualMixBpm(Context context) {
        // Returns "" both when no BPM was set and after an empty or null value was stored.
        return getSettings(context).getString(MANUAL_MIX_BPM, "");
    }

    public static void setBpmSetting(Context context, float bpm) {
        getSettingsEditor(context).putFloat(BPM_SETTINGS, bpm).commit();
    }

    public static float getBpmSetting(Context context) {
        // Defaults to 1f rather than 0, so an unset value reads as 1.
        return getSettings(context).getFloat(BPM_SETTINGS, 1f);
    }


    public static void setGoToFragment(Context context, int fragment) {
        // Stores the fragment as an int; the getter treats a missing value as -1.
        getSettingsEditor(context).putInt(GO_TO_FRAGMENT, fragment).commit();
    }

    public static int getGoToFragment(Context context){
        // Returns -1 when no fragment has been stored.
        return getSettings(context).getInt(GO_TO_FRAGMENT, -1);
    }

    public static void setGoToMixFragment(Context context, int mixFragment) {
        getSettingsEditor(context).putInt(GO_TO_MIX_FRAGMENT, mixFragment).commit();
    }

    public static int getGoToMixFragment(Context context){
        // Returns -1 when no mix fragment has been stored, matching getGoToFragment.
        return getSettings(context).getInt(GO_TO_MIX_FRAGMENT, -1);
    }

    public static void setPlayingCircleCaseClosed(Context context, boolean closed){
        // Stores the closed state under PLAYING_CIRCLE_CASE_CLOSED.
        getSettingsEditor(context).putBoolean(PLAYING_CIRCLE_CASE_CLOSED, closed).commit();
    }

    public  static void setMixFinished(Context context, boolean mixFinished){
        getSettingsEditor(context).putBoolean(MIX_FINISHED, mixFinished).commit();
    }

    public static boolean isMixFinished(Context context) {
        // Defaults to false, so a mix reads as not finished until setMixFinished(true) runs.
        return getSettings(context).getBoolean(MIX_FINISHED, false);
    }

    public static void setMixPaused(Context context, boolean mixPaused) {
        // Stores the paused state under MIX_PAUSED.
        getSettingsEditor(context).putBoolean(MIX_PAUSED, mixPaused).commit();
    }

    public static boolean newMixesAvailable(Context context) {
        // Defaults to false until setNewMixesAvailable stores a value.
        return getSettings(context).getBoolean(NEW_MIXES_AVAILABLE, false);
    }

    /** Comma list of the ids whose info file was downloaded; empty when there are none. */
    public static String getNewMixes(Context context) {
        return getSettings(context).getString(NEW_MIXES, "");
    }

    public static boolean getShowNewMixesDialog(Context context) {
        // Defaults to true, so the dialog reads as allowed until setShowNewMixesDialog(false) is
        // stored.
        return getSettings(context).getBoolean(SHOW_NEW_MIXES_DIALOG, true);
    }

    public static void setShowNewMixesDialog(Context context, boolean show) {
        // Stores whether the new-mixes dialog may show; the getter reads true until this stores
        // false.
        getSettingsEditor(context).putBoolean(SHOW_NEW_MIXES_DIALOG, show).commit();
    }

    public  static void setNewMixesAvailable(Context context, boolean newMixesAvailable){
        // Only flips the availability flag; the id list under NEW_MIXES is left as it was.
        getSettingsEditor(context).putBoolean(NEW_MIXES_AVAILABLE, newMixesAvailable).commit();
    }

    public  static void setOrderBy(Context context, String orderBy){
        getSettingsEditor(context).putString(ORDER_BY, orderBy).commit();
    }

    public static String getOrderBy(Context context) {
        // Returns "" when no order has been stored, which is also what clearFilters writes.
        return getSettings(context).getString(ORDER_BY, "");
    }

    public static void setSearchTags(Context context, String searchTags){
        getSettingsEditor(context).putString(SEARCH_TAGS, searchTags).commit();
    }

    public static String getSearchTags(Context context) {
        // Returns "" for no stored tags, the same value clearFilters resets to.
        return getSettings(context).getString(SEARCH_TAGS, "");
    }

    public static void setLimit(Context context, int limit){
        getSettingsEditor(context).putInt(LIMIT, limit).commit();
    }

    public static int getLimit(Context context){
        // Defaults to 0, the same value clearFilters writes.
        return getSettings(context).getInt(LIMIT, 0);
    }

    public static void setFilterRecommended(Context context, boolean recommended){
        getSettingsEditor(context).putBoolean(SEARCH_RECOMMENDED, recommended).commit();
    }

    public  static boolean getFilterRecommended(Context context){
        // The filter setter and getter use the SEARCH_RECOMMENDED key, which is unrelated to the
        // RECOMMENDED_MIXES list.
        return getSettings(context).getBoolean(SEARCH_RECOMMENDED, false);
    }

    public static void setFilterHottest(Context context, boolean hottest){
        getSettingsEditor(context).putBoolean(SEARCH_HOTTEST, hottest).commit();
    }

    public  static boolean getFilterHottest(Context context){
        // The filter setter and getter use the SEARCH_HOTTEST key, which is unrelated to the
        // HOTTEST_MIXES list.
        return getSettings(context).getBoolean(SEARCH_HOTTEST, false);
    }

    public  static void setFilterSortOrder(Context context, int filterSortOrder){
        getSettingsEditor(context).putInt(FILTER_SORT_ORDER, filterSortOrder).commit();
    }

    public static int getFilterSortOrder(Context context){
        // Defaults to 0, the same value clearFilters writes.
        return getSettings(context).getInt(FILTER_SORT_ORDER, 0);
    }

    /**
     * Resets the sort order, explicit switch, BPM, tags, order-by, search term, limit, and the
     * recommended and hottest filters to their getter defaults. The search genre, length and
     * explicit strings are left untouched. Each reset is its own setter and its own commit, so
     * this makes nine separate disk writes in sequence, and a reader running in between can see
     * some filters reset and others not yet.
     */
    public static void clearFilters(Context context){
        setFilterSortOrder(context, 0);
        // Stores true, matching getAllowExplicit's default.
        setAllowExplicit(context, true);
        setSearchBpm(context, "");
        setSearchTags(context, "");
        setOrderBy(context, "");
        setSearchTerm(context, "");
        setLimit(context, 0);
        setFilterRecommended(context, false);
        setFilterHottest(context, false);
    }

    public static boolean getShownPushOptIn(Context context) {
        // Defaults to false, so the push opt-in reads as not yet shown on a fresh install.
        return getSettings(context).getBoolean(SEEN_PUSH_OPT_IN, false);
    }

    public static void setShownPushOptIn(Context context, boolean shownPushOptIn) {
        // Records whether the push opt-in was shown.
        getSettingsEditor(context).putBoolean(SEEN_PUSH_OPT_IN, shownPushOptIn).commit();
    }

    public static boolean getNowPlayingBannerAd(Context context) {
        // Defaults to false until setNowPlayingBannerAd stores a value.
        return getSettings(context).getBoolean(NOW_PLAYING_BANNER_AD, false);
    }
    public static void setNowPlayingBannerAd(Context context, boolean nowPlayingAd) {
        getSettingsEditor(context).putBoolean(NOW_PLAYING_BANNER_AD, nowPlayingAd).commit();
    }

    public static void setBrowseBannerAd(Context context, boolean browseBannerAd) {
        // Stores the browse banner flag under BROWSE_BANNER_AD.
        getSettingsEditor(context).putBoolean(BROWSE_BANNER_AD, browseBannerAd).commit();
    }

    public static boolean getMixDetailBannerAd(Context context) {
        // Defaults to false until setMixDetailBannerAd stores a value.
        return getSettings(context).getBoolean(MIX_DETAIL_BANNER_AD, false);
    }

    public static void setMixDetailBannerAd(Context context, boolean mixDetailAd) {
        getSettingsEditor(context).putBoolean(MIX_DETAIL_BANNER_AD, mixDetailAd).commit();
    }

    public static boolean getShownBackFromTrial(Context context) {
        // Defaults to false, so the trial-ended dialog reads as not yet shown.
        return getSettings(context).getBoolean(SHOWN_TRIAL_ENDED_DIALOG, false);
    }

    public static void setShownBackFromTrial(Context context, boolean value) {
        getSettingsEditor(context).putBoolean(SHOWN_TRIAL_ENDED_DIALOG, value).commit();
    }

    public static boolean getSeenBubbleBrowse(Context context){
        // Every seen-bubble getter defaults to true, so on a fresh install each bubble reads as
        // already seen until its setter stores false.
        return getSettings(context).getBoolean(SEEN_BUBBLE_BROWSE, true);
    }

    public  static void setSeenBubbleBrowse(Context context, boolean value){
        // Each seen-bubble setter writes only its own key, so marking one bubble leaves the others
        // unchanged.
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_BROWSE, value).commit();
    }

    public static boolean getSeenBubbleSelectGenres(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_SELECT_GENRES, true);
    }

    public  static void setSeenBubbleSelectGenres(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_SELECT_GENRES, value).commit();
    }

    public static boolean getSeenBubbleMyMixes(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_MY_MIXES, true);
    }

    public  static void setSeenBubbleMyMixes(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_MY_MIXES, value).commit();
    }

    public static boolean getSeenBubbleSearch(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_SEARCH, true);
    }

    public  static void setSeenBubbleSearch(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_SEARCH, value).commit();
    }

    public static boolean getSeenBubbleMixDetails(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_MIX_DETAILS, true);
    }

    public  static void setSeenBubbleMixDetails(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_MIX_DETAILS, value).commit();
    }

    public static boolean getSeenBubblePlayBar(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_PLAY_BAR, true);
    }

    public  static void setSeenBubblePlayBar(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_PLAY_BAR, value).commit();
    }

    public static boolean getSeenBubbleFilter(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_FILTER, true);
    }

    public  static void setSeenBubbleFilter(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_FILTER, value).commit();
    }

    public static boolean getSeenBubblePlaySelection(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_PLAY_SELECTION, true);
    }

    public  static void setSeenBubblePlaySelection(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_PLAY_SELECTION, value).commit();
    }

    public static boolean getSeenBubbleNowPlaying(Context context){
        // Defaults to true like the other seen-bubble flags.
        return getSettings(context).getBoolean(SEEN_BUBBLE_NOW_PLAYING, true);
    }

    public  static void setSeenBubbleNowPlaying(Context context, boolean value){
        getSettingsEditor(context).putBoolean(SEEN_BUBBLE_NOW_PLAYING, value).commit();
    }

    public static String getHottestMixes(Context context) {
        // Returns "" until setHottestMixes stores a list.
        return getSettings(context).getString(HOTTEST_MIXES, "");
    }

    public static void setHottestMixes(Context context, String value) {
        // Replaces the whole stored hottest list in one write.
        getSettingsEditor(context).putString(HOTTEST_MIXES, value).commit();
    }

    public static String getTopRatedMixes(Context context) {
        // Returns "" until setTopRatedMixes stores a list.
        return getSettings(context).getString(TOP_RATED_MIXES, "");
    }

    public static void setTopRatedMixes(Context context, String value) {
        // Replaces the whole stored top-rated list in one write.
        getSettingsEditor(context).putString(TOP_RATED_MIXES, value).commit();
    }

    public static boolean getShownUpgradeDialog(Context context) {
        // Defaults to false, so the upgrade dialog reads as not yet shown.
        return getSettings(context).getBoolean(SHOWN_UPGRADE_DIALOG, false);
    }

    public static boolean getShownAppVersionDialog(Context context) {
        // Defaults to false; this flag is separate from the upgrade dialog flag.
        return getSettings(context).getBoolean(SHOWN_APP_VERSION_DIALOG, false);
    }

    public static void setShownUpgradeDialog(Context context, boolean shown) {
        getSettingsEditor(context).putBoolean(SHOWN_UPGRADE_DIALOG, shown).commit();
    }

    public static void setShownAppVersionDialog(Context context, boolean shown) {
        getSettingsEditor(context).putBoolean(SHOWN_APP_VERSION_DIALOG, shown).commit();
    }

    public static boolean getShownWorkoutNowDialog(Context context) {
        // Defaults to false until setShownWorkoutNowDialog stores a value.
        return getSettings(context).getBoolean(SHOWN_WORKOUT_NOW_DIALOG, false);
    }

    public static void setShownWorkoutNowDialog(Context context, boolean shown) {
        getSettingsEditor(context).putBoolean(SHOWN_WORKOUT_NOW_DIALOG, shown).commit();
    }

    public static void setShowInterruption(Context context, boolean interruption){
        // Stores the interruption flag; the getter defaults to false.
        getSettingsEditor(context).putBoolean(SHOW_INTERRUPTION, interruption).commit();
    }

    public static boolean getShowInterruption(Context context){
        return getSettings(context).getBoolean(SHOW_INTERRUPTION, false);
    }
    public static boolean getSeenManualTutorial(Context context){
        // Defaults to false, so the manual tutorial reads as unseen on a fresh install.
        return getSettings(context).getBoolean(SEEN_MANUAL_TUTORIAL, false);
    }

    public static void setSeenManualTutorial(Context context, boolean value) {
        getSettingsEditor(context).putBoolean(SEEN_MANUAL_TUTORIAL, value).commit();
    }

    public static boolean getSeenStepsTutorial(Context context) {
        // Defaults to false, so the steps tutorial reads as unseen on a fresh install.
        return getSettings(context).getBoolean(SEEN_STEPS_TUTORIAL, false);
    }

    public static void setSeenStepsTutorial(Context context, boolean value) {
        getSettingsEditor(context).putBoolean(SEEN_STEPS_TUTORIAL, value).commit();
    }

    public static void setLatestMixes(Context context, String latestMixes){
        // Replaces the whole stored latest-mixes list in one write.
        getSettingsEditor(context).putString(LATEST_MIXES, latestMixes).commit();
    }

    public static String getLatestMixes(Context context) {
        // Returns "" until setLatestMixes stores a list.
        return getSettings(context).getString(LATEST_MIXES, "");
    }


    public static void setHasPreferences(Context context, boolean hasPrefs) {
        // apply updates the in-memory values at once, so hasPreferences sees the new value right
        // away, while the disk write happens in the background without blocking the caller.
        getSettingsEditor(context).putBoolean(HAS_PREFERENCES, hasPrefs).apply();
    }

    public static boolean hasPreferences(Context context){
        // Defaults to false, so a fresh install reads as having no stored preferences.
        return getSettings(context).getBoolean(HAS_PREFERENCES, false);
    }

    public static void setHasRecommendations(Context context, boolean hasRecomms) {
        // Uses apply like setHasPreferences: the value is visible to readers at once and written
        // to disk later.
        getSettingsEditor(context).putBoolean(HAS_RECOMMENDATIONS, hasRecomms).apply();
    }

    public static boolean hasRecommendations(Context context){
        // Defaults to false until setHasRecommendations stores a value.
        return getSettings(context).getBoolean(HAS_RECOMMENDATIONS, false);
    }

    public static void setShowPositiveCommentDialog(Context context, boolean show) {
        // Uses apply, so the flag is written to disk in the background.
        getSettingsEditor(context).putBoolean(SHOW_POSITIVE_COMMENT_DIALOG, show).apply();
    }

    // The signed-in user's account fields live in the database's active user row; these read and
    // write that row.

    private static RMRUser getActiveUser(Context context) {
        // Queries the database through the app's ContentResolver on every call, so each account
        // getter below reads the row as it currently stands instead of a cached copy.
        return QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
    }

    public static void setUserProperties(Context context, RMRUser user) {
        // Writes every field from the user's content values back to the database, not just the one
        // that changed.
        QuameVioDb.getInstance().setUserProperties(context.getContentResolver(), user.getContentValues());
    }

    public static String getUserId(Context context) {
        // Turns the numeric id into text; for example an id of 42 comes back as "42".
        return Integer.toString(getActiveUser(context).getUserId());
    }

    public static String getUserCohorts(Context context) {
        // Returns the cohort ids exactly as the active user row holds them.
        return getActiveUser(context).getCohortIds();
    }

    public static int getUserSubscriptionLevel(Context context) {
        // Reads the level fresh from the database on each call.
        return getActiveUser(context).getSubscriptionLevel();
    }

    public static void setUserSubscriptionLevel(Context context, int level) {
        // Reads the whole row, changes one field, then writes every field back, so the other
        // fields are stored with the values just read.
        RMRUser user = getActiveUser(context);
        user.setSubscriptionLevel(level);
        setUserProperties(context, user);
    }

    public static int getUserPrepaidMonths(Context context) {
        // Reads the prepaid month count fresh from the database on each call.
        return getActiveUser(context).getPrepaidMonths();
    }

    public static void setUserPrepaidMonths(Context context, int months) {
        // Follows the same read, change and write-back order as setUserSubscriptionLevel, changing
        // only the prepaid month count before the full write.
        RMRUser user = getActiveUser(context);
        user.setPrepaidMonths(months);
        setUserProperties(context, user);
    }

}
