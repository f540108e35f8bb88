/*
 * Checks two APIUtils fetches against the test server that AppTestSupport starts. Each test reads
 * the results back through the mix database and the RMRPreferences lists, and each check is an
 * AppTestSupport.waitFor condition rather than a read straight after the call. The first test
 * repeats a start once the catalogue is stored; the second repeats a fetch with the network
 * switched off.
 */
package com.quamevio.quamevio.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class APIUtilsTest {

    @Test
    public void onALaterStartTheLatestMixesStillListTheCatalogue() {
        AppTestSupport.startServer();
        final Application app = RuntimeEnvironment.getApplication();
        APIUtils.getExistingMixesIds(app);
        // Six is the catalogue size this test expects, and the second call below only tests the
        // later start once these mixes are already stored.
        AppTestSupport.waitFor("the catalogue", () -> QuameVioDb.getInstance().getAllMixes(app.getContentResolver()).size() == 6);

        // The next start asks again, with every mix already known.
        RMRPreferences.setLatestMixes(app, "");
        APIUtils.getExistingMixesIds(app);

        // An emptied preference splits into one empty element, so a length of 6 shows that the
        // second call wrote one id per stored mix.
        AppTestSupport.waitFor("the latest mixes", () -> RMRPreferences.getLatestMixes(app).split(",").length == 6);
    }

    @Test
    public void offlineTheLastAnswerIsReplayedFromTheCache() {
        AppTestSupport.startServer();
        final Application app = RuntimeEnvironment.getApplication();
        APIUtils.getHottestMixesIds(app);
        // Any non-empty list will do here; its exact ids are kept in online for the offline
        // comparison.
        AppTestSupport.waitFor("the hottest mixes", () -> !RMRPreferences.getHottestMixes(app).isEmpty());
        String online = RMRPreferences.getHottestMixes(app);

        // Clearing the stored list means a non-empty value after the offline call can only have
        // been written by that call.
        RMRPreferences.setHottestMixes(app, "");
        // Robolectric's ConnectivityManager then reports no active network for the second fetch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        APIUtils.getHottestMixesIds(app);
        AppTestSupport.waitFor("the cached hottest mixes", () -> !RMRPreferences.getHottestMixes(app).isEmpty());

        // The list is shuffled each time, so the two are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList(online.split(","))),
                new HashSet<>(Arrays.asList(RMRPreferences.getHottestMixes(app).split(","))));
    }
}
