/*
 * Shows the premium upgrade screen inside a host activity and turns its buttons into navigation.
 * newInstance stores the view to return to in the fragment arguments under "display_view", and
 * onClick reads it back. onAttach must run before onCreateView, because onCreateView looks up the
 * back button through the saved activity. The back button asks MixContentActivity to show that
 * stored view. Either premium button records where to go next in RMRPreferences and then triggers
 * the activity's back navigation.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.preferences.RMRPreferences;

public class GoPremiumFragment extends Fragment implements View.OnClickListener, ContentInterface {

    /**
     * Host activity saved in onAttach; onCreateView and onClick dereference it, so both depend on
     * attachment having happened.
     */
    private Activity activity;

    /**
     * lastView is passed back to MixContentActivity.displayView when the back button is pressed.
     */
    public static GoPremiumFragment newInstance(int lastView) {
        GoPremiumFragment frag = new GoPremiumFragment();
        final Bundle args = new Bundle();
        args.putInt("display_view", lastView);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setData() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_go_premium, container, false);

        // The back button belongs to the activity's layout, not to this fragment's inflated view,
        // so it is looked up on the activity.
        final LinearLayout back = (LinearLayout) activity.findViewById(R.id.back_button);
        back.setOnClickListener(this);

        final ImageButton premiumYear = (ImageButton) view.findViewById(R.id.premium_year_button);
        premiumYear.setOnClickListener(this);

        final ImageButton premiumMonth = (ImageButton) view.findViewById(R.id.premium_month_button);
        premiumMonth.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Casting here assumes the host is a MixContentActivity.
            case R.id.back_button:
                ((MixContentActivity) activity).displayView( getArguments().getInt("display_view") );
                break;
            // Reached by the yearly and monthly premium buttons, the only other views wired to
            // this listener.
            default:
                RMRPreferences.setGoToFragment( activity, 5 );
                // The mix fragment and mix id are stored only when the activity's local class name
                // equals this exact string.
                if( activity.getLocalClassName().equals( "MixContentActivity" ) ) {
                    RMRPreferences.setGoToMixFragment( activity, getArguments().getInt("display_view") );
                    RMRPreferences.setGoToMix( activity, ((MixContentActivity) activity).rmrMix.getMixId() );
                }
                // The stored preferences are written before back navigation so that the next
                // screen can read them.
                activity.onBackPressed();
                break;
        }
    }

}
