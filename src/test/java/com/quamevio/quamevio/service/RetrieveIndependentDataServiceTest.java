/*
 * Starts the loading activity against the test server and finds the intent it sent to the data
 * retrieval service. It runs that intent service on the test thread with Robolectric. The test
 * then waits until the mixes, DJs, tags, tracks and top-rated list are stored and checks a few of
 * their values.
 */
package com.quamevio.quamevio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;


import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.activities.LoadingActivity;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetrieveIndependentDataServiceTest {

    @Test
    public void theStartFetchesTheCatalogueIntoTheDatabase() {
        AppTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // Other services may start first, so started intents are drained until the data service's
        // intent turns up or none are left.
        while (started != null && !RetrieveIndependentDataService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the start did not start the data service", started);

        // handleIntent runs the service's handler directly on the test thread with the intent the
        // activity sent.
        Robolectric.buildIntentService(RetrieveIndependentDataService.class, started).create().handleIntent();

        final ContentResolver resolver = app.getContentResolver();
        final QuameVioDb db = QuameVioDb.getInstance();
        AppTestSupport.waitFor("the catalogue", () -> db.getAllMixes(resolver).size() == 6
                && db.getDj(resolver, 3) != null && db.getMixTags(resolver, 106).size() == 3
                && !RMRPreferences.getTopRatedMixes(app).isEmpty());

        assertEquals("Cool Down Chill", db.getMix(resolver, 106).getMixTitle());
        assertEquals("Low Gear", db.getDj(resolver, 3).getDjName());
        assertNotNull(db.getMixTracks(resolver, 101));
        assertEquals(2, db.getMixTracks(resolver, 101).size());
        // The top-rated mixes are stored as comma-separated ids, six of them here.
        assertEquals(6, RMRPreferences.getTopRatedMixes(app).split(",").length);
    }
}
