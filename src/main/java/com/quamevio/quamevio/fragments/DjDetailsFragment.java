/*
 * Shows the DJ of the host's current mix. The host must be a MixContentActivity, since it is cast
 * to one. onCreateView starts QueryDjInfo with the mix's DJ id. That task calls onPreExecute to
 * show a loading overlay and later onDjFound to fill in the image, name, mix count, mix list and
 * bio. onDjFound also assigns the tab and content fields and registers onClick on the tabs, and
 * onClick then switches between the mix list and the bio by changing visibility.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.adapters.GenericAdapter;
import com.quamevio.quamevio.adapters.wrappers.RMRDjMixWrapper;
import com.quamevio.quamevio.interfaces.DjInfoListener;
import com.quamevio.quamevio.models.RMRDj;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.QueryDjInfo;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.analytics.EventTracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DjDetailsFragment extends Fragment implements View.OnClickListener, DjInfoListener {
    private static final String LOG_TAG = DjDetailsFragment.class.getSimpleName();

    private Activity activity;
    private RMRDj rmrDj;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    private RadioButton mixesTabButton;
    private RadioButton aboutTabButton;
    private ScrollView aboutDescription;
    private ListView mixesList;

    /**
     * Overlay shown by onPreExecute and hidden at the end of onDjFound.
     */
    private RelativeLayout loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dj_detail, container,false);

        loading = (RelativeLayout) view.findViewById(R.id.loading);

        // The DJ to look up is taken from the mix the host activity currently holds.
        RMRMix rmrMix = ((MixContentActivity) activity).rmrMix;
        QueryDjInfo queryDjInfo = new QueryDjInfo(activity, this, rmrMix.getMixDjId());
        queryDjInfo.execute();

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mixes_tab:
                // Both tab buttons stay visible and only the content swaps. INVISIBLE keeps each
                // view's layout space, so the area does not resize.
                mixesTabButton.setVisibility(View.VISIBLE);
                aboutTabButton.setVisibility(View.VISIBLE);
                mixesList.setVisibility(View.VISIBLE);
                aboutDescription.setVisibility(View.INVISIBLE);
                EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "DJ: Mixes");
                break;
            case R.id.about_tab:
                mixesTabButton.setVisibility(View.VISIBLE);
                aboutTabButton.setVisibility(View.VISIBLE);
                mixesList.setVisibility(View.INVISIBLE);
                aboutDescription.setVisibility(View.VISIBLE);
                EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "DJ: About");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPreExecute()
    {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDjFound(RMRDj rmrDj)
    {
        // If the view has gone because the lookup finished after the user left, nothing is updated
        // and the loading overlay stays as it was.
        if (getView() == null)
        {
            return;
        }
        // The mixes come from the local database by DJ id, not from the lookup, so the count
        // reflects stored rows. Three rows show "3 MIXES".
        final ArrayList<RMRMix> djMixes = mRMRDbHelper.getDjMixes(activity.getContentResolver(), rmrDj.getDjId());
        Typeface typeface = FontLoader.getTypeFace(activity,"SourceSansPro-Regular");

        ImageView djImage = (ImageView) getView().findViewById(R.id.image);
        // Each space in the image URL becomes %20 before Picasso loads it. The gray background
        // shows until the image arrives.
        String imageUrl = rmrDj.getDjImage().replaceAll("[ ]", "%20");
        djImage.setBackgroundResource(R.color.light_gray);
        Picasso.with(activity)
                .load(imageUrl).into(djImage);

        TextView djName = (TextView) getView().findViewById(R.id.dj_name);
        djName.setTypeface(typeface);
        djName.setText(rmrDj.getDjName());

        TextView mixesNumber = (TextView) getView().findViewById(R.id.mixes_number);
        mixesNumber.setTypeface(typeface);
        mixesNumber.setText(djMixes.size() + " MIXES");

        mixesTabButton = (RadioButton) getView().findViewById(R.id.mixes_tab);
        mixesTabButton.setOnClickListener(this);
        aboutTabButton = (RadioButton) getView().findViewById(R.id.about_tab);
        aboutTabButton.setOnClickListener(this);

        mixesList =  (ListView) getView().findViewById(R.id.dj_mixes_scroll);
        GenericAdapter<RMRMix, RMRDjMixWrapper> adapter = new GenericAdapter<RMRMix, RMRDjMixWrapper>(activity, R.layout.dj_mix_item, djMixes, RMRDjMixWrapper.class);
        mixesList.setAdapter(adapter);
        // A tap replaces the activity's current mix with the chosen one and calls displayView(13).
        // The listener reads the same djMixes list the adapter shows, so positions match.
        mixesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MixContentActivity) activity).rmrMix = djMixes.get(position);
                ((MixContentActivity) activity).displayView(13);
            }
        });

        aboutDescription = (ScrollView)getView().findViewById(R.id.dj_about_scroll);
        TextView djDescription = (TextView) getView().findViewById(R.id.dj_about);
        djDescription.setTypeface(typeface);
        // The bio is parsed as HTML, so markup in it is shown as formatting rather than as literal
        // text.
        djDescription.setText(Html.fromHtml(rmrDj.getDjBio()));

        loading.setVisibility(View.GONE);
    }
}
