/*
 * Shows yearly and monthly premium buttons whose labels come from a PricePoint picked from the
 * legacy flag in preferences and the active user's cohort ids. Either button writes navigation
 * targets to preferences and then calls the host's back navigation. onCreateView reads the active
 * user through the activity from onAttach, so it needs attachment first.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.models.PricePoint;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.RMRUtils;

public class RockstarFragment extends Fragment implements View.OnClickListener, ContentInterface {
    private QuameVioDb mRMRDbHelper;

    private Activity activity;

    private RMRUser activeUser;

    public RockstarFragment() {
        super();
        mRMRDbHelper = QuameVioDb.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_rockstar,
                container, false);
        activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());

		int isLegacy = RMRPreferences.getLegacyUser(getContext());
		Log.d("rmrlegacy", "user is legacy: "+isLegacy);

		int pricePoint = activeUser != null ? RMRUtils.getPricePointValue(activeUser.getCohortIds()) : 0;
		// A legacy value of 0 gives 2, or 1 when the cohort ids contain 98; any other legacy value
		// gives 14.
		if (isLegacy == 0) {
			pricePoint = 2;
			if (activeUser != null) {
				if (RMRUtils.valueInString(activeUser.getCohortIds(), "98")) {
					pricePoint = 1;
				}
			}
		} else {
			pricePoint = 14;
		}
		// Both button labels come from this object, so changing the mapping above changes both
		// texts.
		PricePoint pricePointObj = PricePoint.fromCohort(pricePoint);

        TextView premiumYearButton = (TextView) rootView.findViewById(R.id.premium_year_button);
        premiumYearButton.setText(pricePointObj.getYearlyButtonString());
        premiumYearButton.setOnClickListener(this);

        TextView premiumMonthButton = (TextView) rootView.findViewById(R.id.premium_month_button);
        premiumMonthButton.setText(pricePointObj.getMonthlyButtonString());
        premiumMonthButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void setData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void navigateToAccountScreen() {
        // Reloaded rather than reusing the value from onCreateView so the check uses the user at
        // click time; with no user the tap has no effect.
        activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
        if (activeUser != null) {
            // Written before onBackPressed so the value is stored before navigating back.
            RMRPreferences.setGoToFragment(activity, 5);
            // The mix position and mix id are stored only when the host is the mix activity
            // and the arguments hold display_view.
            if (activity instanceof MixContentActivity) {
                if (getArguments() != null && getArguments().containsKey("display_view")) {
                    RMRPreferences.setGoToMixFragment(activity, getArguments().getInt("display_view"));
                    RMRPreferences.setGoToMix(activity, ((MixContentActivity) activity).rmrMix.getMixId());
                }
            }
            activity.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.premium_month_button:
            case R.id.premium_year_button:
                navigateToAccountScreen();
                break;
            // In a mix host this switches the mix screen to view 1; in any other host it does
            // nothing.
            case R.id.back_button:
                if (activity instanceof MixContentActivity) {
                    ((MixContentActivity) activity).displayView(1);
                }
                break;
        }
    }
}
