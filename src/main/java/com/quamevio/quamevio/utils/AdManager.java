/*
 * Picks one of three banner images at random for the alternate_ad view, hides the ad_zte view, and
 * then shows the alternate banner with a click handler that asks the hosting activity to display
 * its first view. fetchBannerAd must run before displayBanner, because displayBanner works on the
 * two ImageView fields that only fetchBannerAd looks up.
 */
package com.quamevio.quamevio.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.models.QuameVioDb;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();

    private MixpanelAPI mixpanelAPI;

    private Activity activity;

    private boolean adPreviouslyDisplayed = false;
    private boolean adPreviouslyFetched = false;

    ImageView zteBannerAd;
    ImageView alternateAd;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void fetchBannerAd(View parentView) {
        alternateAd = parentView.findViewById(R.id.alternate_ad);
        // Stays the shown image only if the random value lands outside every case below.
        int adImage = R.drawable.no_ads_banner;
        int randomNumber = RMRUtils.getRandomNumber(0, 4);
        // Values 0 and 1 give blue, 2 gives pink, and 3 and 4 give purple, so blue and purple each
        // come up twice as often as pink in this mapping.
        switch (randomNumber) {
            case 0:
            case 1:
                adImage = R.drawable.banner_ad_blue;
                break;
            case 2:
                adImage = R.drawable.banner_ad_pink;
                break;
            case 3:
            case 4:
                adImage = R.drawable.banner_ad_purple;
                break;
        }
        alternateAd.setImageResource(adImage);

        zteBannerAd = parentView.findViewById(R.id.ad_zte);
        zteBannerAd.setVisibility(View.GONE);

        alternateAd.setVisibility(View.GONE);

        displayBanner();
    }

    public void displayBanner() {
        zteBannerAd.setVisibility(View.GONE);
        alternateAd.setVisibility(View.VISIBLE);
        alternateAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two activity types react to a tap; in any other host the click does
                // nothing.
                if (activity instanceof NavigationActivity) {
                    ((NavigationActivity) activity).displayView(0);
                } else if (activity instanceof MixContentActivity) {
                    ((MixContentActivity) activity).displayView(0);
                }
            }
        });
    }
}
