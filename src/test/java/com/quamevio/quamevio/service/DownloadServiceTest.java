/*
 * Takes a premium user's favourite mix through the download flow. startDownload() adds mix 101 and
 * waits for it to come back as the user's only subscription. It then opens the mix's details on a
 * Wi-Fi connection and taps download. request() waits for the single request the app hands to the
 * shadowed download manager. One test copies the file itself, marks the request successful and
 * checks that the app records the mix and its file; the other cancels from the favourites list.
 */
package com.quamevio.quamevio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.utils.RMRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A premium user with mix 101 in the favourites starts its download from the details. */
    private RMRMix startDownload(String username) {
        AppTestSupport.premiumUser(username);
        new PostAddUserMixTask(app, new AddCohortListener(), 101).execute();
        AppTestSupport.waitFor("the favourite", () -> {
            // Each poll fetches again until the favourites come back from the server as exactly
            // "101".
            APIUtils.fetchUserInfoAndRecommendedMixes(app, false, ok -> { });
            return "101".equals(QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionsDownloads());
        });
        RMRMix mix = QuameVioDb.getInstance().getMix(app.getContentResolver(), 101);
        Intent details = new Intent(app, MixContentActivity.class).putExtra("Mix", mix);
        MixContentActivity screen = Robolectric.buildActivity(MixContentActivity.class, details).setup().get();

        // Downloads need a fast connection: the device is on Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The Wi-Fi network info must be in place before this tap.
        screen.findViewById(R.id.download_mix_button).performClick();
        return mix;
    }

    /** The request the app gave the device's download manager. */
    private DownloadManager.Request request() {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Exactly one request must exist before the scan below, which tries ids from 0 upward
        // until the shadow returns a request.
        AppTestSupport.waitFor("the download request", () -> shadow.getRequestCount() == 1);
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++) {
            request = shadow.getRequest(id);
        }
        return request;
    }

    @Test
    public void aFinishedDownloadMarksTheMixDownloadedInItsFile() throws Exception {
        RMRMix mix = startDownload("downloader");
        DownloadManager.Request request = request();
        // The device's download manager fetches the file; here the test does its part.
        File destination = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
             FileOutputStream out = new FileOutputStream(destination)) {
            in.transferTo(out);
        }
        shadowOf(request).setBytesSoFar(destination.length());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The downloaded-mixes preference is a string, checked here for the id "101".
        AppTestSupport.waitFor("the finished download", () -> RMRPreferences.getDownloadedMixes(app).contains("101"));
        assertTrue(RMRUtils.isDownloadedMix(app, mix));
        // The file the app reports for the mix must be the path the request named.
        assertEquals(destination.getPath(), RMRUtils.getMixFile(app, mix));
    }

    @Test
    public void aCancelledDownloadLeavesNoFileAndIsNotDownloaded() {
        RMRMix mix = startDownload("canceller");
        // The destination is taken before cancelling so that its absence can be checked
        // afterwards.
        File destination = new File(shadowOf(request()).getDestination().getPath());
        // A new navigation activity shows the favourites list, where the downloading mix's row has
        // a cancel button.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.displayView(2);
        AppTestSupport.waitFor("the favourites list", () -> home.findViewById(R.id.btn_cancel_download) != null);

        // The cancel first asks for confirmation, and its positive button confirms.
        home.findViewById(R.id.btn_cancel_download).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Dropping 101 from the downloading mixes marks the cancel as handled.
        AppTestSupport.waitFor("the cancel", () -> !RMRPreferences.getDownloadingMixes(app).contains("101"));
        assertFalse(destination.exists());
        assertFalse(RMRUtils.isDownloadedMix(app, mix));
    }
}
