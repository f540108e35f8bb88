package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Test
    public void loggingOutFromTheMenuReturnsToWelcomeWithNoActiveUser() {
        NavigationActivity home = AppTestSupport.startLoggedIn("logoutuser");
        ListView menu = (ListView) home.findViewById(R.id.slider_menu_list);
        menu.performItemClick(null, menu.getCount() - 1, menu.getCount() - 1);

        ShadowDialog.getLatestDialog().findViewById(R.id.logoutButton).performClick();

        AppTestSupport.followTo(WelcomeActivity.class);
        assertNull(QuameVioDb.getInstance().getActiveUser(home.getContentResolver()));
    }
}
