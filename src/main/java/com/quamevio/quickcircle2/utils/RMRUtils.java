/*
 * Static checks on the active user and on mixes. The logged-in user comes from the QuameVioDb
 * singleton's active-user lookup, and the playing mix comes from the last-played id stored in
 * preferences. The premium-user, download and ownership tests forward to the RMRUtils class in
 * com.quamevio.quamevio.utils. isMixDownloaded combines three of these checks, and isPlayingMix
 * compares the stored id with a mix's id.
 */
package com.quamevio.quickcircle2.utils;

import android.content.Context;

import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * General RMR utils.
 */

public class RMRUtils {

    /**
     * Marks "no mix": getPlayingMixID returns it when no last-played id is stored, and
     * isPlayingMix never reports it as playing.
     */
    public static final int INVALID_MIX_ID = 0;

    /**
     * Checks if the user has any subscriptions or mixes.
     *
     * @param context the application context.
     *
     * @return result (true if the user has any mixes).
     */
    public static boolean hasMixes(Context context) {

        boolean result = false;

        QuameVioDb dbHelper = QuameVioDb.getInstance();
        // A null user means nobody is logged in (as in isUserLoggedIn), so there are no mixes.
        RMRUser activeUser = dbHelper.getActiveUser(context.getContentResolver());
        if (activeUser == null) {
            return result;
        }

        String userSubDownloadsString = activeUser.getSubscriptionsDownloads();
        String userMixAccessString = activeUser.getMixAccess();

        List<String> userMixesList = null;
        String mixesListString = "";
        // Joins the two comma lists, adding a comma only when both are non-empty. For example,
        // "3,7" and "9" give "3,7,9", while "" and "9" give "9".
        if (userSubDownloadsString.equals("")) {
            mixesListString += userMixAccessString;
        } else {
            mixesListString += userSubDownloadsString;
            mixesListString += (userMixAccessString.equals("") ? "" : "," + userMixAccessString);
        }
        // Blank text counts as no mixes. The split trims spaces around commas, so "3, 7" gives two
        // entries. A string of only commas splits to an empty array and so gives false.
        if (!mixesListString.trim().isEmpty()) {
            userMixesList = new LinkedList<>(Arrays.asList(mixesListString.split("\\s*,\\s*")));
            result = !userMixesList.isEmpty();        }



        return result;
    }

    public static boolean isUserLoggedIn(Context context) {
        QuameVioDb dbHelper = QuameVioDb.getInstance();
        RMRUser activeUser = dbHelper.getActiveUser(context.getContentResolver());
        if (activeUser != null) {
            return true;
        } else {
            return false;
        }
    }

    public static int getPlayingMixID(Context context) {
        String lastPlayedMixIDString = RMRPreferences.getLastPlayedMix(context);
        int lastPlayedMixID = INVALID_MIX_ID;
        // The stored value must be a decimal integer string; an empty string maps to
        // INVALID_MIX_ID.
        if (!lastPlayedMixIDString.isEmpty()) {
            lastPlayedMixID = Integer.valueOf(lastPlayedMixIDString);
        }

        return lastPlayedMixID;
    }

    public static boolean isPremiumUser(Context context) {
        return com.quamevio.quamevio.utils.RMRUtils.userIsPremium(context);
    }

    public static boolean isPremiumMix(RMRMix mix) {
        // Premium is decided by length alone: a length above 45, in getMixLength's units, is
        // premium, and exactly 45 is not.
        return (mix.getMixLength() > 45);
    }

    public static boolean hasDownloadedMix(Context context, RMRMix mix) {
        return com.quamevio.quamevio.utils.RMRUtils.userDownloadedMix(context, mix);
    }

    public static boolean doesUserOwnMix(Context context, RMRMix mix) {
        return com.quamevio.quamevio.utils.RMRUtils.userOwnsMix(context, mix.getMixId());
    }

    public static boolean isMixDownloaded(Context context, RMRMix mix){
        // && short-circuits, so the login and download checks run only when ownership holds.
        return doesUserOwnMix(context, mix) && isUserLoggedIn(context) && hasDownloadedMix(context, mix);
    }

    public static boolean isPlayingMix(Context context, RMRMix mix) {
        int playedMixedID = getPlayingMixID(context);
        // The INVALID_MIX_ID check stops a mix whose id is 0 from matching when no id is stored.
        if (playedMixedID != INVALID_MIX_ID && playedMixedID == mix.getMixId()) {
            return true;
        }
        return false;
    }
}
