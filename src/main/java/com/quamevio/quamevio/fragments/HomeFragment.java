/*
 * Builds the home screen: it inflates the layout, fills several horizontal rows of mix cards and a
 * recommended-mix pager on background tasks, fills a row of activity tags, and chooses banners and
 * buttons from the saved preferences. Clicks are sent to the host navigation screens, the offers
 * screen, the mix player or an email app. The host activity is set in onAttach and the root view
 * is saved at the end of onCreateView. The background tasks reach both through a weak reference,
 * so onAttach has to run before any of this code uses the activity. The favorites row is filled
 * only in onResume, so it is rebuilt every time the fragment comes back to the foreground.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.InitialPreferencesActivity;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.activities.OffersActivity;
import com.quamevio.quamevio.adapters.ActivityTagAdapter;
import com.quamevio.quamevio.adapters.RecommendedMixesAdapter;
import com.quamevio.quamevio.dialogs.FilterGenreDialog;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.models.RMRActivityTag;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTag;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.GetAppVersion;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.DrawableUtils;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;
import com.quamevio.quamevio.widgets.BubbleDrawable;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Implements ContentInterface and OnDialogDismiss so that FilterGenreDialog can call back into the
 * fragment. One View.OnClickListener handles the support text, the five see-all buttons and the
 * two action cards by switching on the view id.
 */
public class HomeFragment extends Fragment implements ContentInterface, OnDialogDismiss,
        View.OnClickListener {
    /**
     * Argument key that is true when the fragment opens straight after the initial preferences
     * flow. It decides whether the small banner is shown when the user already has preferences and
     * recommendations.
     */
    public static final String FROM_INITIAL_PREFERENCES = "FROM_INITIAL_PREFERENCES";
    /**
     * Row type codes. Each PopulateHorizontalScroll gets exactly one of them as its parameter and
     * switches on it. Only FAVORITE_STATIONS also shows or hides the favorites holder.
     */
    private static final int FAVORITE_STATIONS = 1;
    private static final int HOTTEST_STATIONS = 2;
    private static final int LATEST_STATIONS = 3;
    private static final int TOP_RATED = 4;
    /**
     * Single database helper. The background tasks use it through their fragment reference instead
     * of keeping their own copy.
     */
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * Assigned only when the context passed to onAttach is an AppCompatActivity. Several click
     * paths cast it to NavigationActivity.
     */
    private Activity activity;
    /**
     * Saved at the end of onCreateView. onResume and both tasks' onPostExecute check it for null
     * before they look up child views.
     */
    private View homeView;
    /**
     * Kept so PopulateHorizontalScroll.onPostExecute can inflate mix cards after onCreateView has
     * returned.
     */
    private LayoutInflater inflater;
    /**
     * Copies the FROM_INITIAL_PREFERENCES argument. It is set in onViewCreated.
     */
    private boolean isLocationPermissionDialogShown = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        this.inflater = inflater;

        TextView supportText = (TextView) view.findViewById(R.id.text_support);
        supportText.setOnClickListener(this);

        LinearLayout secondContainer = (LinearLayout) view.findViewById(R.id.second_container);
        LinearLayout thirdContainer = (LinearLayout) view.findViewById(R.id.third_container);
        LinearLayout fourthContainer = (LinearLayout) view.findViewById(R.id.fourth_container);

        // The hottest, latest and top-rated rows load in parallel in the background. The favorites
        // row is left to onResume, which runs after this method.
        new PopulateHorizontalScroll(this, secondContainer).execute(HOTTEST_STATIONS);
        new PopulateHorizontalScroll(this, thirdContainer).execute(LATEST_STATIONS);
        new PopulateHorizontalScroll(this, fourthContainer).execute(TOP_RATED);

        // Fills the activity tag row straight away from the database. No background task is used
        // for it.
        populateActivityScroll(view);

        TextView buttonSeeAllSuggested = (TextView) view.findViewById(R.id.button_see_all_suggested);
        TextView buttonSeeAllFavorites = (TextView) view.findViewById(R.id.button_see_all_favorites);
        TextView buttonSeeAllHottest = (TextView) view.findViewById(R.id.button_see_all_hottest);
        TextView buttonSeeAllLatest = (TextView) view.findViewById(R.id.button_see_all_latest);
        TextView buttonSeeAllTopRated = (TextView) view.findViewById(R.id.button_see_all_top_rated);

        // All five see-all buttons share this fragment's onClick. Each one either sets a filter
        // preference and switches the host view, or switches it directly.
        buttonSeeAllSuggested.setOnClickListener(this);
        buttonSeeAllFavorites.setOnClickListener(this);
        buttonSeeAllHottest.setOnClickListener(this);
        buttonSeeAllLatest.setOnClickListener(this);
        buttonSeeAllTopRated.setOnClickListener(this);

        //Set up the bubble pop-up item
        final TextView bubbleText = (TextView) view.findViewById(R.id.text_bubble);

        // The browse bubble appears at most once. The seen flag is saved as soon as the bubble
        // becomes visible, so the next time the view is created the bubble stays hidden even if it
        // was never tapped.
        if (!RMRPreferences.getSeenBubbleBrowse(activity)) {
            Typeface typeFace = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");

            // Styles the bubble background before it is applied to the text view through
            // DrawableUtils.
            BubbleDrawable background = new BubbleDrawable(5);
            background.setCornerRadius(14F);
            background.setAlpha(240);
            background.setColor(ContextCompat.getColor(activity,R.color.blue_dialogs));
            background.setPadding(25, 25, 25, 25);

            bubbleText.setVisibility(View.VISIBLE);
            bubbleText.setTypeface(typeFace);

            RMRPreferences.setSeenBubbleBrowse(activity, true);

            //Set the bubble background
            DrawableUtils.setDrawableCompat(bubbleText, background);
            // Tapping the bubble opens the genre filter dialog with this fragment as its dismiss
            // callback. The bubble is then hidden whether or not the dialog could be shown.
            bubbleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A dialog must not be shown on a finishing activity, because its window token
                    // is no longer valid.
                    if (!activity.isFinishing()) {
                        new FilterGenreDialog(activity, HomeFragment.this).show();
                    }
                    bubbleText.setVisibility(View.GONE);
                }
            });
        }

        //Saved for later reference
        homeView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // getActiveUser returns null when no active user is stored. In that case the trial check
        // is skipped.
        RMRUser user = mRMRDbHelper.getActiveUser(getContext().getContentResolver());
        if (user != null) {
            Log.d("RMR", user+"");
            Log.d("RMR", "Context value");
            Log.d("RMR",RMRPreferences.getShownBackFromTrial(getContext())+"");
            // This condition only writes a log line. It needs three things: the back-from-trial
            // flag is unset, the user's cohort ids match one of a fixed list of ids, and the
            // subscription level is 1.
            if(!RMRPreferences.getShownBackFromTrial(getContext()) && RMRUtils.valuesInString(user.getCohortIds(), "51,52,57,58,61,62,63,64") && user.getSubscriptionLevel() == 1){
                Log.d("RMR","coming back from trial");
            }
        }
        //Check if coming from preferences Activity
        isLocationPermissionDialogShown = getArguments() != null && getArguments().getBoolean(FROM_INITIAL_PREFERENCES, false);

        //Show banners and buttons depending on the user's preferences and recommendations
        showTopBannersIfRequired(view);
        // The suggested container becomes visible at once, while its pager is filled later by
        // QueryRecommendedMixes. Without recommendations the container keeps the visibility the
        // layout gives it.
        if (RMRPreferences.hasRecommendations(getContext())) {
            new QueryRecommendedMixes(this).execute();
            view.findViewById(R.id.suggestedStationsContainer).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the top banner and buttons, depending on whether this user has preferences and
     * recommendations.
     *
     * @param view               : The view.
     */
    private void showTopBannersIfRequired(final View view) {
        // The two flags give these cases. With neither flag, the suggestion container and the
        // search-genre card are shown. With recommendations, the banner is shown and both cards
        // become visible. With preferences but no recommendations, the banner is shown with no
        // image set here, and the cards keep their layout visibility.
        final boolean hasPreferencesAndLocation = RMRPreferences.hasPreferences(getContext());
        final boolean hasRecommended = RMRPreferences.hasRecommendations(getContext());


        final TextView letGoView = (TextView) view.findViewById(R.id.letsGoView);
        letGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the initial preferences flow with its explore extra set, then finishes the
                // host so that Back does not return to this stale home screen.
                Intent intent = new Intent(getActivity(), InitialPreferencesActivity.class);
                intent.putExtra("SHOULD_EXECUTE_EXPLORE", true);
                startActivity(intent);
                activity.finish();
            }
        });

        // Both action cards are routed to this fragment's onClick whether or not they end up
        // visible.
        final CardView searchGenreButton = (CardView) view.findViewById(R.id.button_search_genre);
        searchGenreButton.setOnClickListener(this);

        final CardView workoutNowButton = (CardView) view.findViewById(R.id.button_workout_now);
        workoutNowButton.setOnClickListener(this);

        if (!hasPreferencesAndLocation && !hasRecommended) {
            (view.findViewById(R.id.betterStationSuggestionContainer)).setVisibility(View.VISIBLE);
            letGoView.setTypeface(FontLoader.BOLD.getTypeFace());

            //Search by genre button will be visible
            searchGenreButton.setVisibility(View.VISIBLE);
        } else {
            letGoView.setVisibility(View.GONE);
            ImageView bannerView = (ImageView) view.findViewById(R.id.bannerView);
            bannerView.setVisibility(View.VISIBLE);
            if (hasRecommended) {
                // Recommendations without preferences: the medium banner is shown and acts as a
                // second lets-go button.
                if (!hasPreferencesAndLocation) {
                    bannerView.setImageResource(R.drawable.medium_banner);
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // callOnClick reuses the lets-go listener, so the banner gets the same
                            // start-preferences-and-finish behaviour.
                            letGoView.callOnClick();
                        }
                    });
                } else if (getArguments() != null && getArguments().getBoolean(FROM_INITIAL_PREFERENCES, false)) {
                    // Recommendations and preferences together: the small banner image is set only
                    // when the fragment arrived from the initial preferences flow.
                    bannerView.setImageResource(R.drawable.small_banner);
                }

                //Workout now and Search by genre buttons will be visible
                searchGenreButton.setVisibility(View.VISIBLE);
                workoutNowButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets up the activity tag scrolling list in the home fragment.
     *
     * @param view : The view.
     */
    private void populateActivityScroll(View view) {
        // The tag list is captured by the click listener below, so a click position maps directly
        // into this same list.
        final List<RMRActivityTag> tags = mRMRDbHelper.getHomeMixTags(activity);

        ActivityTagAdapter adapter = new ActivityTagAdapter(tags);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        RecyclerView activityScroll = (RecyclerView) view.findViewById(R.id.activity_scroll);
        activityScroll.setHasFixedSize(true);
        activityScroll.setLayoutManager(layoutManager);
        activityScroll.setAdapter(adapter);

        adapter.setOnClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tapped tag is saved as the search tag before the host switches to view 10,
                // the same view the see-all buttons open after setting their filters.
                RMRPreferences.setSearchTags(activity, tags.get(position).getTag());
                ((NavigationActivity) activity).displayView(10);
            }
        });
    }

    @Override
    public void onResume() {
        // Filters are cleared here and again in onStart, so any filter set by a see-all button or
        // a tag is reset when the user comes back to this screen.
        super.onResume();

        //Clear all previous filters or search options
        RMRPreferences.clearFilters(activity);

        // Falls back to getView when homeView was not saved, so the favorites row can still be
        // rebuilt.
        if (homeView == null && getView() != null) {
            homeView = getView();
        }

        if (homeView != null) {

            // In case the user goes into another activity and goes back,
            // we clear all the views in the layout,else we get duplicated views of stations
            LinearLayout myMixesContainer = (LinearLayout) homeView.findViewById(R.id.first_container);
            // Clears the old cards before a new favorites task runs. Without this, coming back
            // from another activity would add a second copy of every card.
            myMixesContainer.removeAllViewsInLayout();
            new PopulateHorizontalScroll(this, myMixesContainer).execute(FAVORITE_STATIONS);
        }

    }

    /**
     * Closing the genre dialog always switches the host to view 10, whatever was chosen in it.
     */
    @Override
    public void onDialogDismiss() {
        ((NavigationActivity) activity).displayView(10);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not an AppCompatActivity, activity stays null and every later use of
        // it depends on that assignment.
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void setData() {

    }

    @Override
    public void onStart() {
        super.onStart();

        //Clear all previous filters or search options
        RMRPreferences.clearFilters(activity);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the view that was clicked. Ids that no case handles do nothing.
        switch (v.getId()) {
            case R.id.button_search_genre:
                if (!activity.isFinishing()) {
                    new FilterGenreDialog(activity, this).show();
                }
                break;
            case R.id.button_workout_now:
                // Workout now: users whose subscription level is not 2 are sent to an offers
                // screen. Level 2 users get a freshly built play queue and the stream starts at
                // once.
                RMRUser user = mRMRDbHelper.getActiveUser(activity.getContentResolver());

                if (user != null) {
                    if (user.getSubscriptionLevel() != 2) {

                        // The checks run in order. The legacy-user flag wins first, then cohort
                        // 98, and any other user gets the 30-day offer extras.
                        if(RMRPreferences.getLegacyUser(getContext())==1){
                            Intent i = new Intent(getActivity(), OffersActivity.class);
                            i.putExtra("ONE_TIME_OFFER", true);
                            startActivity(i);
                        } else if(user!=null && RMRUtils.valueInString(user.getCohortIds(),"98")){
                            Intent i = new Intent(getActivity(), OffersActivity.class);
                            i.putExtra("AFTER_14_DAYS", true);
                            i.putExtra("NOT_IN_ONBOARDING", true);
                            startActivity(i);
                        }else{
                            Intent i = new Intent(getActivity(), OffersActivity.class);
                            i.putExtra("AFTER_30_DAYS", true);
                            i.putExtra("NOT_IN_ONBOARDING", true);
                            startActivity(i);
                        }
                    } else {
                        //Concatenate downloaded and recommended mix ids to array
                        String[] downloadSubs = user.getSubscriptionsDownloads().split("\\s*,\\s*");
                        String[] recommended = RMRPreferences.getRecommendedMixes(activity).split("\\s*,\\s*");
                        // The combined ids are shuffled in place, so each tap on workout now
                        // builds a queue in a new random order.
                        String[] queue = RMRUtils.concatenate(downloadSubs, recommended, 20);
                        RMRUtils.shuffleArray(queue);

                        Log.d("WorkoutNow", "Queue: " + Arrays.asList(queue));

                        // The queue must be written before peekPlayQueue, which reads the mix at
                        // its head.
                        mRMRDbHelper.createMixQueue(activity.getContentResolver(), queue);

                        // The same head mix opens the content screen, is stored as the last played
                        // mix and is streamed from position 0.
                        final RMRMix mix = mRMRDbHelper.peekPlayQueue(activity.getContentResolver());
                        Intent mixIntent = new Intent(activity, MixContentActivity.class);
                        mixIntent.putExtra("Mix", mix);
                        mixIntent.putExtra("display_view", 4);
                        mixIntent.putExtra("fromPlayNow", true);
                        activity.startActivity(mixIntent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

                        //Set last mix
                        RMRPreferences.setLastPlayedMix(activity, String.valueOf(mix.getMixId()));
                        //Launch mix
                        ((NavigationActivity)activity).startMixStream(mix,0);
                    }
                }
                break;
            // Favorites switches straight to view 2. The other see-all cases each set one
            // preference first and then switch to view 10.
            case R.id.button_see_all_favorites:
                ((NavigationActivity) activity).displayView(2);
                break;
            case R.id.button_see_all_hottest:
                RMRPreferences.setFilterHottest(activity, true);
                ((NavigationActivity) activity).displayView(10);
                break;
            case R.id.button_see_all_latest:
                // Latest sorts by mix_id in descending order and top rated sorts by number_votes
                // in descending order. These strings are handed to the preferences as sort orders.
                RMRPreferences.setOrderBy(activity, "mix_id DESC");
                ((NavigationActivity) activity).displayView(10);
                break;
            case R.id.button_see_all_suggested:
                RMRPreferences.setFilterRecommended(activity, true);
                ((NavigationActivity) activity).displayView(10);
                break;
            case R.id.button_see_all_top_rated:
                RMRPreferences.setOrderBy(activity, "number_votes DESC");
                ((NavigationActivity) activity).displayView(10);
                break;
            case R.id.text_support:
                //Build email intent to send an email to support
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "User Inquiry");
                if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(emailIntent);
                }
                break;

        }
    }

    /**
     * Shows a dialog offering the newest app version if the installed one is older.
     */
    private void validateAppVersion() {
        // The dialog is shown at most once, because the flag is saved right after it is shown.
        if (RMRPreferences.getShownAppVersionDialog(activity)) {
            return;
        }
        new GetAppVersion(activity, new TaskListener<Integer>() {
            @Override
            public void onTaskSuccess(Integer latestVersion) throws IOException, JSONException {
                // currentVersion starts at latestVersion, so if the package lookup fails the two
                // values are equal and no dialog appears.
                int currentVersion = latestVersion;
                try {
                    currentVersion = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // && binds tighter than ||, so the dialog shows when the activity is not
                // finishing, or when it is API 17+ and not yet destroyed. isDestroyed exists only
                // from API 17. For example, installed 40 and latest 42 shows the dialog.
                if (currentVersion < latestVersion && activity != null
                        && (!activity.isFinishing()
                        || RMRUtils.hasJellybeansMR1() && !activity.isDestroyed())) {
                    new AlertDialog.Builder(activity).setTitle("New App version is available")
                            .setMessage("Go to the Google Play store and download the newest version of QuameVio")
                            .setPositiveButton("Get It", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RMRUtils.goToPlayStore(activity);
                                }
                            }).setNegativeButton("Not now", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            }).create().show();
                    // The shown flag is saved only after the dialog has actually been shown, so a
                    // failed or skipped check can try again next time.
                    RMRPreferences.setShownAppVersionDialog(activity, true);
                }
            }

            @Override
            public void onTaskCancelled() {

            }

            @Override
            public void onTaskFailure(Exception e) {

            }
        }).execute();
    }

    /**
     * One listener is shared by every card in a row. It holds that row's whole list, so the play
     * queue covers the row and not only the card that was tapped.
     */
    private static class ScrollItemClickListener implements View.OnClickListener {
        private QuameVioDb mRMRDbHelper;
        private List<RMRMix> mixes;
        private Activity activity;
        private ScrollItemClickListener(Activity activity, QuameVioDb mRMRDbHelper, List<RMRMix> mixes) {
            this.activity = activity;
            this.mRMRDbHelper = mRMRDbHelper;
            this.mixes = mixes;
        }

        @Override
        public void onClick(View v) {
            // The mix comes from the tag that onPostExecute set on the card view.
            final RMRMix mix = (RMRMix) v.getTag();
            //Create the mix queue
            mRMRDbHelper.createMixQueue(activity.getContentResolver(), mixes, mixes.indexOf(mix));

            final Intent i = new Intent(activity, MixContentActivity.class);
            i.putExtra("Mix", mix);
            i.putExtra("display_fragment", 11);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * Populates one of the scroll views with mix views that contain {@code RMRMix}
     * objects.
     */
    private static class PopulateHorizontalScroll extends AsyncTask<Integer, Void, List<RMRMix>> {

        /**
         * A weak reference lets the fragment be collected while the task is still running.
         * onPostExecute checks the reference for null.
         */
        private WeakReference<HomeFragment> reference;
        //Scroll listener
        private ScrollItemClickListener listener;
        /**
         * Each task instance is tied to exactly one row container for its whole life.
         */
        private LinearLayout container;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes fields set in the
         * background visible when onPostExecute runs.
         */
        private int type;

        private PopulateHorizontalScroll(HomeFragment homeActivity, LinearLayout container) {
            this.reference = new WeakReference<>(homeActivity);
            this.container = container;
        }

        @Override
        protected List<RMRMix> doInBackground(Integer... params) {
            HomeFragment homeFragment = reference.get();
            // cohortIds stays empty when there is no active user, so mixes tagged otf are left out
            // of every filtered row.
            RMRUser user = homeFragment.mRMRDbHelper.getActiveUser(homeFragment.activity.getContentResolver());
            String cohortIds="";

            if(user!=null){
                cohortIds = user.getCohortIds();
            }

            List<RMRMix> mixes = new ArrayList<>();
            type = params[0];
            switch (type){
                case FAVORITE_STATIONS:
                    //No need to filter, show all mixes
                    mixes = homeFragment.mRMRDbHelper.getMyMixes(homeFragment.activity.getContentResolver());
                    break;
                case HOTTEST_STATIONS:
                    // When the cached list has more than five entries, the ids are looked up one
                    // by one. Otherwise the database query is used. An empty preference splits
                    // into one empty string, so it falls back to the query.
                    List<String> hotMixesList = new ArrayList<>(Arrays.asList(RMRPreferences.getHottestMixes(homeFragment.activity).split("\\s*,\\s*")));
                        if(hotMixesList.size()>5){
                            //Filter by otf cohort
                            int count = 0;
                            // The index moves forward on every entry, but count grows only when a
                            // mix is kept. Non-numeric ids and ids with no stored mix are skipped,
                            // otf mixes are kept only for cohort 77, and the loop stops once 10
                            // mixes are kept.
                            for (int j = 0; j < hotMixesList.size() && count < 10; ) {
                                String value = hotMixesList.get(j);
                                if (StringUtil.isNumeric(value)) {
                                    final RMRMix mix = homeFragment.mRMRDbHelper.getMix(homeFragment.activity.getContentResolver(), Integer.parseInt(value));
                                    if (mix != null) {
                                        if (homeFragment.mRMRDbHelper.getMixTags(homeFragment.activity.getContentResolver(), mix.getMixId()).contains(new RMRMixTag("otf"))) {
                                            if (RMRUtils.valueInString(cohortIds, "77")) {
                                                count++;
                                                mixes.add(mix);
                                            }
                                        } else {
                                            count++;
                                            mixes.add(mix);
                                        }
                                    }
                                }
                                j++;
                            }
                        }else{
                            mixes = homeFragment.mRMRDbHelper.getHottestStations(homeFragment.activity.getContentResolver());
                        }
                    break;
                case LATEST_STATIONS:
                    // Works like the hottest branch, with the latest-mixes preference and
                    // getLatestStations as the fallback.
                    List<String> latestMixList = new ArrayList<>(Arrays.asList(RMRPreferences.getLatestMixes(homeFragment.activity).split("\\s*,\\s*")));
                    if(latestMixList.size()>5){
                        //Filter by otf cohort
                        int count = 0;
                        for (int j = 0; j < latestMixList.size() && count < 10; ) {
                            String value = latestMixList.get(j);
                            if (StringUtil.isNumeric(value)) {
                                final RMRMix mix = homeFragment.mRMRDbHelper.getMix(homeFragment.activity.getContentResolver(), Integer.parseInt(value));
                                if (mix != null) {
                                    if (homeFragment.mRMRDbHelper.getMixTags(homeFragment.activity.getContentResolver(), mix.getMixId()).contains(new RMRMixTag("otf"))) {
                                        if (RMRUtils.valueInString(cohortIds, "77")) {
                                            count++;
                                            mixes.add(mix);
                                        }
                                    } else {
                                        count++;
                                        mixes.add(mix);
                                    }
                                }
                            }
                            j++;
                        }
                    }else{
                        mixes = homeFragment.mRMRDbHelper.getLatestStations(homeFragment.activity.getContentResolver());
                    }
                    break;
                case TOP_RATED:
                    // Works like the hottest branch, with the top-rated preference and
                    // getTopRatedStations as the fallback.
                    List<String> topRatedMixList = new ArrayList<>(Arrays.asList(RMRPreferences.getTopRatedMixes(homeFragment.activity).split("\\s*,\\s*")));
                    if(topRatedMixList.size()>5){
                        //Filter by otf cohort
                        int count = 0;
                        for (int j = 0; j < topRatedMixList.size() && count < 10; ) {
                            String value = topRatedMixList.get(j);
                            if (StringUtil.isNumeric(value)) {
                                final RMRMix mix = homeFragment.mRMRDbHelper.getMix(homeFragment.activity.getContentResolver(), Integer.parseInt(value));
                                if (mix != null) {
                                    if (homeFragment.mRMRDbHelper.getMixTags(homeFragment.activity.getContentResolver(), mix.getMixId()).contains(new RMRMixTag("otf"))) {
                                        if (RMRUtils.valueInString(cohortIds, "77")) {
                                            count++;
                                            mixes.add(mix);
                                        }
                                    } else {
                                        count++;
                                        mixes.add(mix);
                                    }
                                }
                            }
                            j++;
                        }
                    }else{
                        mixes = homeFragment.mRMRDbHelper.getTopRatedStations(homeFragment.activity.getContentResolver());
                    }
                    break;
            }

            // The listener is created only after the row list is final, so a card's position in
            // the list matches the queue that is built on tap.
            listener = new ScrollItemClickListener(homeFragment.activity, homeFragment.mRMRDbHelper,
                    mixes);

            return mixes;
        }

        @Override
        protected void onPostExecute(List<RMRMix> mixes) {
            HomeFragment homeFragment = reference.get();

            // Nothing is drawn if the fragment has been collected or its root view was never
            // saved.
            if (homeFragment != null && homeFragment.homeView != null) {
                //If this is the favorites scroll, hide the parent view if list size is 0
                if (type == FAVORITE_STATIONS) {
                    LinearLayout holderFavorites = (LinearLayout) homeFragment.homeView.findViewById(R.id.holder_favorite_stations);
                    // The favorites container is cleared again just before cards are added. If
                    // onResume starts overlapping favorites tasks, the last one to finish decides
                    // what the row shows.
                    if (container.getChildCount() > 0) {
                        container.removeAllViewsInLayout();
                    }
                    // An empty favorites list hides the whole favorites section instead of leaving
                    // an empty row on screen.
                    if (mixes.size() == 0) {
                        holderFavorites.setVisibility(View.GONE);
                    } else {
                        holderFavorites.setVisibility(View.VISIBLE);
                    }
                }

                for (RMRMix mix : mixes) {
                    // attachToRoot is false because each card is added to the container further
                    // down, once it is filled in.
                    View mixView =
                            homeFragment.inflater.inflate(R.layout.mix_image_small, container, false);
                    ImageView mRatingImage1 = (ImageView) mixView.findViewById(R.id.ratings_image1);
                    ImageView mRatingImage2 = (ImageView) mixView.findViewById(R.id.ratings_image2);
                    ImageView mRatingImage3 = (ImageView) mixView.findViewById(R.id.ratings_image3);
                    ImageView mRatingImage4 = (ImageView) mixView.findViewById(R.id.ratings_image4);
                    ImageView mRatingImage5 = (ImageView) mixView.findViewById(R.id.ratings_image5);

                    TextView bpmText = (TextView) mixView.findViewById(R.id.text_bpm);

                    RMRUtils.renderRatingStars(mix,
                            (TextView) mixView.findViewById(R.id.rating_sum),
                            mRatingImage1, mRatingImage2, mRatingImage3, mRatingImage4, mRatingImage5);

                    // Normalises the BPM range: "120 to 130" becomes "120 - 130", then "120-130",
                    // and is shown as "120-130 BPM".
                    bpmText.setText(mix.getMixBpm().replace("to", "-").replace(" ", "") + " BPM");

                    final ImageView mixImage = (ImageView) mixView.findViewById(R.id.mix_image);
                    // Picasso loads the cover art asynchronously into the card image.
                    Picasso.with(homeFragment.activity).load(mix.getMixArt()).into(mixImage);

                    // The tag carries the mix to ScrollItemClickListener.onClick.
                    mixView.setTag(mix);
                    mixView.setOnClickListener(listener);
                    if (container != null) {
                        container.addView(mixView);
                    }
                }
            }
        }
    }

    /**
     * Queries the database for the collection of {@code Fragment}s
     * that will be shown in the {@code ViewPager}.
     */
    private static class QueryRecommendedMixes extends AsyncTask<Void, Void, List<Fragment>> {

        private WeakReference<HomeFragment> reference;

        private QueryRecommendedMixes(HomeFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected List<Fragment> doInBackground(Void... params) {
            final HomeFragment homeFragment = reference.get();
            final List<Fragment> recommendations = new ArrayList<>();
            // Without an attached activity the task returns an empty list, and the pager gets no
            // pages.
            if (homeFragment.activity != null) {
                String recommended = RMRPreferences.getRecommendedMixes(homeFragment.activity);
                // This splits on bare commas without trimming. Each id must therefore be plain
                // digits, because Integer.parseInt is given the piece exactly as it was split.
                String[] recommendedMixIds = recommended.split(",");

                //Fall back to default mixes when there are too few recommendations
                if (recommendedMixIds.length < 2) {
                    recommendedMixIds = "1658,11731,11426,11606,11580".split(",");
                }

                RMRMix mix;
                // At most the first 10 ids become pages. Ids with no stored mix are skipped, so
                // the five default ids give at most five pages.
                for (int i = 0; i < 10; i++) {
                    MixRecommendFragment fragment = new MixRecommendFragment();
                    if (i < recommendedMixIds.length) {
                        String value = recommendedMixIds[i];
                        mix = homeFragment.mRMRDbHelper.getMix(homeFragment.activity.getContentResolver(), Integer.parseInt(value));

                        if (mix != null) {
                            // newInstance is called on a throwaway instance, and its result
                            // replaces the fragment that is added to the list.
                            fragment = fragment.newInstance(mix, homeFragment.activity);
                            recommendations.add(fragment);
                        }
                    }
                }
            }

            return recommendations;
        }

        @Override
        protected void onPostExecute(List<Fragment> recommended) {
            HomeFragment homeFragment = reference.get();
            // isAdded is required because getChildFragmentManager throws IllegalStateException on
            // a fragment that is not attached.
            if (homeFragment != null && homeFragment.isAdded()) {
                RecommendedMixesAdapter adapter = new RecommendedMixesAdapter(homeFragment.getChildFragmentManager(), recommended);

                if (homeFragment.homeView != null) {
                    ViewPager viewPager = (ViewPager) homeFragment.homeView.findViewById(R.id.pager_suggested);
                    viewPager.setAdapter(adapter);
                    // Integer division: 10 pages gives a limit of 2. Fewer than four pages gives
                    // 0, which ViewPager raises to its minimum of 1.
                    viewPager.setOffscreenPageLimit(adapter.getCount() / 4);
                    viewPager.setPageMargin(homeFragment.getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
                    // Turning off child clipping lets page content reach into the page margin set
                    // just above.
                    viewPager.setClipChildren(false);
                }
            }
        }
    }
}
