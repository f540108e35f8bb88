/*
 * Search screen that keeps genre, BPM, length and lyrics filters as comma-separated 1-based
 * indices in RMRPreferences, edited through filter dialogs and cleared by one button. Each filter
 * button shows a selected state whenever its preference is non-empty; the dialogs are handed this
 * fragment as their OnDialogDismiss, and onDialogDismiss re-reads all four preferences to refresh
 * the buttons. A background task builds one recommended-mix page per stored mix id and attaches
 * them to a pager with an indicator. onStart and onStop open and close the Flurry session and send
 * an analytics screen view. goToSearchResults is reached from the search button or when an ad
 * closes; it logs the term and filters and hands control to NavigationActivity. The activity field
 * set in onAttach is used by every other method and must be set before onCreateView runs.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quamevio.quamevio.CoachSearchActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.adapters.RecommendedMixesAdapter;
import com.quamevio.quamevio.dialogs.FilterBpmDialog;
import com.quamevio.quamevio.dialogs.FilterGenreDialog;
import com.quamevio.quamevio.dialogs.FilterLengthDialog;
import com.quamevio.quamevio.dialogs.FilterLyricsDialog;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.StringUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements ContentInterface, OnDialogDismiss, FlurryAdListener {

    /**
     * Kept so the background task can find the pager and indicator once its pages are ready.
     */
    private View searchView;
    private Activity activity;
    private RecommendedMixesAdapter pageAdapter;
    private ViewPager pager;
    private ImageButton tapGenreButton;
    private ImageButton tapBpmButton;
    private ImageButton tapExplicitButton;
    private ImageButton tapLengthButton;
    /**
     * Built in code and passed to Flurry under the same ad space name when the ad is displayed and
     * when it is removed.
     */
    private FrameLayout adLayout;
    private EditText searchField;
    private boolean goToSearchResults;
    private ProgressBar progressBar;
    private boolean selectFilter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Relies on onAttach having already stored the activity.
        adLayout = new FrameLayout(activity);

        Typeface myTypeface = FontLoader.getTypeFace(activity, "SourceSansPro-It");
        searchField = (EditText) view.findViewById(R.id.searchField);
        searchField.setTypeface(myTypeface);
        String searchString = "";
        String[] bpmArray = new String[]{"< 120", "120 to 129", "130 to 139", "140 to 149", "150 to 159", "> 160", "BUILDS", "VARIES"};
        String[] lengthArray = new String[]{"< 60 mins", "60 to 119 mins", "> 120 mins"};
        String[] explicitArray = new String[]{"CLEAN", "EXPLICIT"};

        String[] genreArray = new String[]{
                "Pop", "Rock", "Hip-Hop", "House", "Dubstep",
                "Drum&Bass", "80s", "90s", "Oldies", "Christian",
                "R&B", "Latin House", "Reggae", "Seasonal", "Country", "Bmore", "Classical"};

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Tints the spinner's indeterminate drawable by multiplying it with the given colour.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFE18D3C, PorterDuff.Mode.MULTIPLY);

        // Stored selections are 1-based indices into the arrays above, so "3" maps to
        // genreArray[2], "Hip-Hop". A value outside an array's range throws, and a non-numeric
        // value makes parseInt throw.
        String[] mixGenres = RMRPreferences.getSearchGenre(activity).split(",");
        // "".split(",") yields one empty element, so the first-element check is what detects that
        // no filter is saved.
        if(mixGenres.length > 0 && !mixGenres[0].equals("")) {
            for(String mixGenre: mixGenres) {
                searchString = searchString + "" + genreArray[(Integer.parseInt(mixGenre) - 1)] + ",";
            }
        }

        String[] mixBpms =  RMRPreferences.getSearchBpm(activity).split(",");
        if(mixBpms.length > 0 && !mixBpms[0].equals("")) {
            for(String mixBpm: mixBpms) {
                searchString = searchString + "" + bpmArray[(Integer.parseInt(mixBpm) - 1)] + ",";
            }
        }

        String[] mixLengths =  RMRPreferences.getSearchLength(activity).split(",");
        if(mixLengths.length > 0 && !mixLengths[0].equals("")) {
            for(String mixLength: mixLengths) {
                searchString = searchString + "" + lengthArray[(Integer.parseInt(mixLength) - 1)] + ",";
            }
        }

        String[] mixExplicits =  RMRPreferences.getSearchExplicit(activity).split(",");
        if(mixExplicits.length > 0 && !mixExplicits[0].equals("")) {
            for(String mixExplicit: mixExplicits) {
                searchString = searchString + "" + explicitArray[(Integer.parseInt(mixExplicit) - 1)] + ",";
            }
        }
        // Drops the trailing comma left by the loops, e.g. "Pop,Rock," becomes "Pop,Rock".
        if(searchString.length() > 0) searchString = searchString.substring(0, searchString.length()-1);

        tapBpmButton = (ImageButton) view.findViewById(R.id.tapBpm);
        // Restores the highlighted state of each button from the saved filters when the view is
        // recreated.
        if(!RMRPreferences.getSearchBpm(activity).isEmpty()) {
            tapBpmButton.setSelected(true);
        }
        tapBpmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter dialog gets this fragment as its callback so the buttons can be
                // refreshed after a choice.
                selectFilter = true;
                FilterBpmDialog filterBpmDialog = new FilterBpmDialog(activity, SearchFragment.this);
                filterBpmDialog.show();
            }
        });

        tapLengthButton = (ImageButton) view.findViewById(R.id.tapLength);
        if(!RMRPreferences.getSearchLength(activity).isEmpty()) {
            tapLengthButton.setSelected(true);
        }
        tapLengthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilter = true;
                FilterLengthDialog filterLengthDialog = new FilterLengthDialog(activity, SearchFragment.this);
                filterLengthDialog.show();
            }
        });
        tapExplicitButton = (ImageButton) view.findViewById(R.id.tapExplicit);
        if(!RMRPreferences.getSearchExplicit(activity).isEmpty()) {
            tapExplicitButton.setSelected(true);
        }
        tapExplicitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilter = true;
                FilterLyricsDialog filterLyricsDialog = new FilterLyricsDialog(activity, SearchFragment.this);
                filterLyricsDialog.show();
            }
        });
        tapGenreButton = (ImageButton) view.findViewById(R.id.tapGenre);
        if(!RMRPreferences.getSearchGenre(activity).isEmpty()) {
            tapGenreButton.setSelected(true);
        }
        tapGenreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectFilter = true;

                // The genre coach overlay appears only on the first genre tap; tapping its image
                // dismisses it and opens the genre dialog. The flag is stored right after show, so
                // later taps open the dialog directly.
                if (!RMRPreferences.getShownCoachGeneres(activity)) {
                    final Dialog dialog = new Dialog(activity, R.style.DialogSlideAnim);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    try {
                        dialog.setContentView(R.layout.dialog_coach_genres);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                    ImageView coachImage = (ImageView) dialog.findViewById(R.id.coachImage);
                    coachImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            FilterGenreDialog genreDialog = new FilterGenreDialog(activity, SearchFragment.this);
                            genreDialog.show();
                        }
                    });

                    dialog.show();
                    RMRPreferences.setShownCoachGenres(activity, true);
                } else {
                    FilterGenreDialog genreDialog = new FilterGenreDialog(activity, SearchFragment.this);
                    genreDialog.show();
                }
            }
        });

        ImageButton searchButton = (ImageButton) view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearchResults();
            }
        });

        ImageButton clearFilterButton = (ImageButton) view.findViewById(R.id.clearFilter);
        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the text and all four filter preferences to empty strings, then reuses
                // onDialogDismiss so every filter button drops its selected state.
                searchField.setText("");
                RMRPreferences.setSearchGenre(activity, "");
                RMRPreferences.setSearchBpm(activity, "");
                RMRPreferences.setSearchLength(activity, "");
                RMRPreferences.setSearchExplicit(activity, "");
                onDialogDismiss();
            }
        });

        // Page building reads the database, so it runs off the main thread; the progress bar
        // covers the wait.
        ParseXMLFiles parseXMLFiles = new ParseXMLFiles();
        parseXMLFiles.execute();

        // The search coach screen is launched once, and the flag is saved as soon as it starts.
        if (!RMRPreferences.getShownCoachSearch(activity)) {
            Intent i = new Intent(activity, CoachSearchActivity.class);
            startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            RMRPreferences.setShownCoachSearch(activity, true);
        }

        searchView = view;
        return view;
    }

    /**
     * doInBackground builds the page fragments through getFragments, then onPostExecute, on the UI
     * thread, wraps them in an adapter and wires the pager and indicator.
     */
    private class ParseXMLFiles extends AsyncTask<Void, Void, List<Fragment>> {

        @Override
        protected List<Fragment> doInBackground(Void... voids) {
            return getFragments();
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(List<Fragment> fragmentList) {
            // The fragment may have been left while the pages were built.
            if (!isAdded()) return;

            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            pageAdapter = new RecommendedMixesAdapter(
                    getChildFragmentManager(), fragmentList);

            if (searchView != null) {
                final CirclePageIndicator indicator = (CirclePageIndicator) searchView.findViewById(R.id.indicator);
                pager = (ViewPager) searchView.findViewById(R.id.viewpager);
                pager.setAdapter(pageAdapter);
                // A limit equal to the page count keeps every page alive; with the five sample
                // mixes the limit is 5.
                pager.setOffscreenPageLimit(pageAdapter.getCount());
                if (activity != null) {
                    pager.setPageMargin(activity.getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
                }
                // With clipping off, pages may draw beyond their own bounds into the margin set
                // above.
                pager.setClipChildren(false);
                indicator.setViewPager(pager);
            }
            // Runs even when searchView is null, so the spinner is always hidden once the task
            // finishes on an added fragment.
            progressBar.setVisibility(View.GONE);
        }
    }



    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void setData() {
    }

    /**
     * Opens the Flurry session and registers this fragment for ad callbacks, then sends a screen
     * view for the search screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
        FlurryAds.setAdListener(this);

        Tracker tracker = ((RMRApplication) (activity.getApplication())).getTracker(RMRApplication.TrackerName.GLOBAL_TRACKER);
        tracker.setScreenName(getString(R.string.com_quamevio_quamevio_SearchMixesActivity));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Removes the ad from adLayout and ends the Flurry session opened in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        FlurryAds.removeAd(activity, "Search Results Full Android", adLayout);
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Returns an empty list if the fragment is not attached. If the stored recommendations give
     * fewer than two entries, the five sample ids are used instead; an empty preference splits to
     * one element and a single saved mix is also replaced. Each id is parsed, looked up through
     * QuameVioDb and wrapped in a MixRecommendFragment, keeping the stored order.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        if (activity != null) {
            String sampleMixes = "1658,11731,11426,11606,11580";
            String[] mixesStrings = RMRPreferences.getRecommendedMixes(activity).split(",");
            if (mixesStrings.length < 2) {
                mixesStrings = sampleMixes.split(",");
            }

            for(String mix: mixesStrings) {
                MixRecommendFragment mixRecommendFragment = new MixRecommendFragment();
                fList.add(mixRecommendFragment.newInstance(QuameVioDb.getInstance().getMix(activity.getContentResolver(), Integer.parseInt(mix)), activity));
            }
        }

        return fList;
    }

    @Override
    public void onDialogDismiss() {

        if(StringUtil.isNotEmpty(RMRPreferences.getSearchBpm(activity))) {
            tapBpmButton.setSelected(true);
        } else {
            tapBpmButton.setSelected(false);
        }

        if(StringUtil.isNotEmpty(RMRPreferences.getSearchLength(activity))) {
            tapLengthButton.setSelected(true);
        } else {
            tapLengthButton.setSelected(false);
        }

        if(StringUtil.isNotEmpty(RMRPreferences.getSearchGenre(activity))) {
            tapGenreButton.setSelected(true);
        } else {
            tapGenreButton.setSelected(false);
        }

        if (StringUtil.isNotEmpty(RMRPreferences.getSearchExplicit(activity))) {
            tapExplicitButton.setSelected(true);
        } else {
            tapExplicitButton.setSelected(false);
        }
    }

    @Override
    public boolean shouldDisplayAd(String s, FlurryAdType flurryAdType) {
        return true;

    }

    @Override
    public void spaceDidFailToReceiveAd(String s) {

    }

    @Override
    public void onAdClicked(String s) {
    }

    @Override
    public void onAdOpened(String s) {
    }

    @Override
    public void onAdClosed(String s) {
        goToSearchResults();
    }

    @Override
    public void onApplicationExit(String s) {
    }

    @Override
    public void onRendered(String s) {
    }

    @Override
    public void onRenderFailed(String s) {

    }


    @Override
    public void spaceDidReceiveAd(String s) {
        FlurryAds.displayAd(activity, "Search Results Full Android", adLayout);
    }

    @Override
    public void onVideoCompleted(String s) {
    }

    /**
     * Saves the typed term before logging so the results screen can read it. Sends one event for
     * non-empty text and one event for each non-empty stored filter index; labels carry the raw
     * index, e.g. "Genre - 3", not the genre name. The final cast requires the host to be a
     * NavigationActivity.
     */
    private void goToSearchResults() {
        RMRPreferences.setSearchTerm(activity, searchField.getText().toString());

        Tracker tracker = ((RMRApplication) (activity.getApplication())).getTracker(RMRApplication.TrackerName.GLOBAL_TRACKER);

        if (!searchField.getText().toString().isEmpty()) {
            tracker.setScreenName(getString(R.string.com_quamevio_quamevio_SearchMixesActivity));
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Actions")
                    .setAction("Enter Text")
                    .setLabel("Search Text - " + searchField.getText().toString())
                    .build());
        }

        // An empty preference splits to a single empty string, which the isEmpty check skips, so
        // no filter events are sent when nothing is selected.
        String[] mLengths = RMRPreferences.getSearchLength(activity).split(",");
        for (String length : mLengths) {
            if (!length.isEmpty()) {
                tracker.setScreenName(getString(R.string.com_quamevio_quamevio_SearchMixesActivity));
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Actions")
                        .setAction("Selected Filters")
                        .setLabel("Length - " + length)
                        .build());
            }
        }

        String[] mGenres = RMRPreferences.getSearchGenre(activity).split(",");
        for (String genre : mGenres) {
            if (!genre.isEmpty()) {
                tracker.setScreenName(getString(R.string.com_quamevio_quamevio_SearchMixesActivity));
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Actions")
                        .setAction("Selected Filters")
                        .setLabel("Genre - " + genre)
                        .build());
            }
        }

        String[] mBpms = RMRPreferences.getSearchBpm(activity).split(",");
        for (String bpm : mBpms) {
            if (!bpm.isEmpty()) {
                tracker = ((RMRApplication) (activity.getApplication())).getTracker(RMRApplication.TrackerName.GLOBAL_TRACKER);
                tracker.setScreenName(getString(R.string.com_quamevio_quamevio_SearchMixesActivity));
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Actions")
                        .setAction("Selected Filters")
                        .setLabel("Bpm - " + bpm)
                        .build());
            }
        }

        String[] mExplicits = RMRPreferences.getSearchExplicit(activity).split(",");
        for (String explicit : mExplicits) {
            if (!explicit.isEmpty()) {
                tracker = ((RMRApplication) (activity.getApplication())).getTracker(RMRApplication.TrackerName.GLOBAL_TRACKER);
                tracker.setScreenName(getString(R.string.com_quamevio_quamevio_SearchMixesActivity));
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Actions")
                        .setAction("Selected Filters")
                        .setLabel("Lyrics - " + explicit)
                        .build());
            }
        }

        // Open the search results screen
        ((NavigationActivity) activity).displayView(11);
    }
}
