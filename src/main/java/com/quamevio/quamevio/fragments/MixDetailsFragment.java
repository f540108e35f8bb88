/*
 * Shows the details of the mix held by the host MixContentActivity: artwork, BPM, rating stars,
 * weighted tags, two first-run hint bubbles and a row of action buttons. When the view is created
 * it starts two background tasks, one for recommended mix ids and one for reviews, whose listeners
 * fill the two RecyclerViews once results arrive. onResume picks which of the get, download or
 * share buttons is visible from the user's saved mixes, downloads and cohorts. The fragment is its
 * own TaskListener for the add-mix request started by the get button, and its onTaskSuccess
 * updates the stored user downloads and swaps the buttons.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.OffersActivity;
import com.quamevio.quamevio.adapters.MixAdapter;
import com.quamevio.quamevio.adapters.MixCommentAdapter;
import com.quamevio.quamevio.dialogs.GoMyMixesDialog;
import com.quamevio.quamevio.dialogs.PushOptInDialog;
import com.quamevio.quamevio.dialogs.ShareMixDialog;
import com.quamevio.quamevio.dialogs.TrackListingDialog;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixComment;
import com.quamevio.quamevio.models.RMRMixTag;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.DownloadService;
import com.quamevio.quamevio.tasks.GetMixComments;
import com.quamevio.quamevio.tasks.GetRecommendedMixesIdsTask;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.widgets.BubbleDrawable;
import com.quamevio.quamevio.widgets.FlowLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * This fragment displays the detailed info related to the current selected mix.
 */
public class MixDetailsFragment extends Fragment implements View.OnClickListener, TaskListener<String> {
    private static final String LOG_TAG = MixDetailsFragment.class.getSimpleName();
    /**
     * Stays null until the reviews task succeeds, so the tab handlers in onClick check it before
     * toggling visibility.
     */
    private RecyclerView mMixReviewList;
    /**
     * Stays null until the recommended-mixes task ends; on success it also holds the adapter whose
     * cursor onDestroyView closes.
     */
    private RecyclerView mSimilarMixList;
    /**
     * Set in onAttach before onCreateView runs, and cast to MixContentActivity in several places,
     * so the host must be that activity.
     */
    private Activity activity;
    private RMRMix rmrMix;
    /**
     * Shared database helper instance used for the user, tags, mix lookups and queue building.
     */
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    private LinearLayout getMixButton;
    private RelativeLayout downloadMixButton;
    private LinearLayout shareMixButton;
    private RelativeLayout loading;
    private FlowLayout mixTagsGrid;
    /**
     * Kept as a field because the anonymous click listener created in onCreateView hides it later.
     */
    private TextView bubbleTextBottom;

    /**
     * Shows the retrieved mix reviews.
     */
    private TaskListener<ArrayList<RMRMixComment>> mixCommentsListener = new TaskListener<ArrayList<RMRMixComment>>() {

        // Builds the reviews list from the task result; a new adapter is made on each success.
        @Override
        public void onTaskSuccess(ArrayList<RMRMixComment> result) throws IOException,
                JSONException {
            // The view can already be gone when the task finishes, and in that case the result is
            // dropped.
            if (getView() != null) {
                mMixReviewList = (RecyclerView) getView().findViewById(R.id.mix_comments);
                mMixReviewList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                mMixReviewList.setLayoutManager(layoutManager);
                MixCommentAdapter adapter = new MixCommentAdapter(result);
                mMixReviewList.setAdapter(adapter);
            }
        }

        @Override
        public void onTaskFailure(Exception error) {
            Log.e(LOG_TAG, "GetMixComment.onTaskFailure()");
        }

        @Override
        public void onTaskCancelled() {
            // Logs the same message as onTaskFailure, so the log does not tell a cancellation from
            // a failure.
            Log.e(LOG_TAG, "GetMixComment.onTaskFailure()");
        }
    };

    /**
     * Shows the retrieved similar mixes.
     */
    private TaskListener<List<String>> recommendedMixesListener = new TaskListener<List<String>>() {

        @Override
        public void onTaskSuccess(List<String> results) throws IOException, JSONException {
            if (getView() != null) {
                // Seeding with the current time gives a different order on each load, e.g. ids
                // ["12","7","30"] may become ["30","12","7"] before being joined into "30,12,7"
                // for the database lookup.
                Collections.shuffle(results, new Random(DateTime.now().getMillis()));
                mSimilarMixList = (RecyclerView) getView().findViewById(R.id.recommended_mix_list);
                mSimilarMixList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                mSimilarMixList.setLayoutManager(layoutManager);
                // The adapter wraps the cursor returned by getMixesIn for the comma-joined ids;
                // onDestroyView closes that cursor.
                final MixAdapter adapter = new MixAdapter(activity, mRMRDbHelper.getMixesIn(
                        activity.getContentResolver(),
                        TextUtils.join(
                                ",",
                                results)));
                mSimilarMixList.setAdapter(adapter);

                adapter.setOnClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Builds the play queue from the adapter's cursor at the tapped position,
                        // then hands the tapped mix to the host and asks it for view 11, so the
                        // host's current mix changes before the new view is shown.
                        mRMRDbHelper.createMixQueue(activity.getContentResolver(),
                                adapter.getCursor(),
                                position);
                        ((MixContentActivity) activity).rmrMix = adapter.getItem(position);
                        ((MixContentActivity) activity).displayView(11);
                    }
                });
            }
        }

        @Override
        public void onTaskFailure(Exception error) {
            Log.e(LOG_TAG, "GetRecommendedMixesIdsTask.onTaskFailure()", error);
            if (getView() != null) {
                // Only looks up the list without an adapter, so the tab checks in onClick find it
                // non-null even though the task failed.
                mSimilarMixList = (RecyclerView) getView().findViewById(R.id.recommended_mix_list);
            }
        }

        @Override
        public void onTaskCancelled() {
            Log.e(LOG_TAG, "GetRecommendedMixesIdsTask.onTaskCancelled()");
            if (getView() != null) {
                // Same lookup as on failure, so tabs stay usable with an empty list.
                mSimilarMixList = (RecyclerView) getView().findViewById(R.id.recommended_mix_list);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mix_detail, container, false);
        // Reads the current mix from the host; it must be set before this view is created, or the
        // calls on rmrMix below fail.
        rmrMix = ((MixContentActivity) activity).rmrMix;
        Typeface semiboldFont = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");
        Typeface regularTypeFont = FontLoader.getTypeFace(activity,  "SourceSansPro-Regular");

        ImageView image = (ImageView) rootView
                .findViewById(R.id.image);
        // The gray background shows while Picasso loads and stays when neither art URL is set; the
        // hi-res URL is preferred, and the getters must not return null because isEmpty is called
        // on them.
        image.setBackgroundResource(R.color.light_gray);
        if (!rmrMix.getMixArtHiRes().isEmpty()) {
            Picasso.with(activity).load(rmrMix.getMixArtHiRes()).into(image);
        } else if (!rmrMix.getMixArt().isEmpty()) {
            Picasso.with(activity).load(rmrMix.getMixArt()).into(image);
        }

        TextView mixBPM = (TextView) rootView.findViewById(R.id.mix_bpm);
        mixBPM.setTypeface(regularTypeFont);
        mixBPM.setText(rmrMix.getMixBpm());
        TextView mixBPMText = (TextView) rootView.findViewById(R.id.mix_bpm_units);
        mixBPMText.setTypeface(regularTypeFont);

        TextView ratingsText = (TextView) rootView.findViewById(R.id.ratings);
        ratingsText.setTypeface(regularTypeFont);

        ImageView ratingStar1 = (ImageView) rootView.findViewById(R.id.ratings_image1);
        ImageView ratingStar2 = (ImageView) rootView.findViewById(R.id.ratings_image2);
        ImageView ratingStar3 = (ImageView) rootView.findViewById(R.id.ratings_image3);
        ImageView ratingStar4 = (ImageView) rootView.findViewById(R.id.ratings_image4);
        ImageView ratingStar5 = (ImageView) rootView.findViewById(R.id.ratings_image5);
        // The helper fills the ratings text and the five star images from the mix.
        RMRUtils
                .renderRatingStars(rmrMix, ratingsText, ratingStar1, ratingStar2, ratingStar3, ratingStar4,
                        ratingStar5);

        getMixButton = (LinearLayout) rootView
                .findViewById(R.id.get_mix_button);
        // Every action button and tab uses this fragment as its listener and is dispatched by id
        // in onClick.
        getMixButton.setOnClickListener(this);
        downloadMixButton = (RelativeLayout) rootView
                .findViewById(R.id.download_mix_button);
        downloadMixButton.setOnClickListener(this);
        shareMixButton = (LinearLayout) rootView
                .findViewById(R.id.share_mix_button);
        shareMixButton.setOnClickListener(this);

        LinearLayout playButton = (LinearLayout) rootView
                .findViewById(R.id.button_play);
        playButton.setOnClickListener(this);
        loading = (RelativeLayout) rootView
                .findViewById(R.id.loading);
        RadioButton trackListTab = (RadioButton) rootView.findViewById(R.id.track_list_tab);
        trackListTab.setOnClickListener(this);
        RadioButton descriptionTab = (RadioButton) rootView.findViewById(R.id.description_tab);
        descriptionTab.setOnClickListener(this);
        RadioButton reviewsTab = (RadioButton) rootView.findViewById(R.id.reviews_tab);
        reviewsTab.setOnClickListener(this);

        mixTagsGrid = (FlowLayout) rootView.findViewById(R.id.mix_tags);
        // Tags are read from the local database for this mix id, so only cached tags are shown.
        ArrayList<RMRMixTag> tags = mRMRDbHelper.getMixTags(activity.getContentResolver(),
                rmrMix.getMixId());
        Typeface mBoldTypeFace = FontLoader.getTypeFace(activity, "SourceSansPro-Bold");
        Typeface mSemiboldTypeFace = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");
        Typeface mLightTypeFace= FontLoader.getTypeFace(activity, "SourceSansPro-Light");
        int assGray = activity.getResources().getColor(R.color.ass_gray);
        // Weight 1 gets the light face, 2 semibold, and 3 bold plus the gray color; any other
        // weight keeps the layout's default style.
        for (RMRMixTag tag:tags){
            // Each tag gets its own inflated container with no parent, and the container is then
            // added to the flow layout.
            RelativeLayout tagContainer = (RelativeLayout) inflater.inflate(R.layout.view_tag, null, false);
            TextView tagText = (TextView) tagContainer.findViewById(R.id.text_tag);
            tagText.setText(tag.getTag().toUpperCase());
            switch (tag.getWeight()){
                case 1:
                    tagText.setTypeface(mLightTypeFace);
                    break;
                case 2:
                    tagText.setTypeface(mSemiboldTypeFace);
                    break;
                case 3:
                    tagText.setTypeface(mBoldTypeFace);
                    tagText.setTextColor(assGray);
                    break;
            }
            mixTagsGrid.addView(tagContainer);
        }

        final TextView bubbleText = (TextView) rootView.findViewById(R.id.text_bubble);
        bubbleTextBottom = (TextView) rootView.findViewById(R.id.text_bubble_bottom);
        bubbleText.setTypeface(semiboldFont);
        bubbleTextBottom.setTypeface(semiboldFont);


        // First-run hint: shown until tapped or until the play button is pressed, as both store
        // the seen flag.
        if (!RMRPreferences.getSeenBubbleMixDetails(activity)) {
            bubbleText.setVisibility(View.VISIBLE);
            BubbleDrawable bubbleDrawable = new BubbleDrawable(4);
            bubbleDrawable.setCornerRadius(14.0f);
            bubbleDrawable.setAlpha(240);
            bubbleDrawable.setColor(activity.getResources().getColor(R.color.blue_dialogs));
            bubbleDrawable.setPadding(25, 25, 25, 25);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                bubbleText.setBackgroundDrawable(bubbleDrawable);
            } else {
                bubbleText.setBackground(bubbleDrawable);
            }
            // Tapping the hint hides it, records it as seen and triggers play or pause on the
            // host, so it acts like the play control.
            bubbleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bubbleText.setVisibility(View.GONE);
                    RMRPreferences.setSeenBubbleMixDetails(activity, true);
                    ((MixContentActivity) activity).pressPlayPauseButton();
                }
            });
        }

        // Second first-run hint with the same bubble style, tracked by its own preference flag.
        if (!RMRPreferences.getSeenBubblePlayBar(activity)){
            bubbleTextBottom.setVisibility(View.VISIBLE);
            BubbleDrawable bubbleDrawable = new BubbleDrawable(4);
            bubbleDrawable.setCornerRadius(14.0f);
            bubbleDrawable.setAlpha(240);
            bubbleDrawable.setColor(activity.getResources().getColor(R.color.blue_dialogs));
            bubbleDrawable.setPadding(25, 25, 25, 25);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                bubbleTextBottom.setBackgroundDrawable(bubbleDrawable);
            } else {
                bubbleTextBottom.setBackground(bubbleDrawable);
            }
            // Tapping it records it as seen and opens the track listing dialog for this mix id.
            bubbleTextBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bubbleTextBottom.setVisibility(View.GONE);
                    RMRPreferences.setSeenBubblePlayBar(activity, true);
                    TrackListingDialog tDialog = new TrackListingDialog(activity, rmrMix.getMixId());
                    tDialog.show();
                }
            });
        }

        // Both tasks start on every view creation and report back through the listener fields
        // above; the recommended-ids task is also given 10 and the current mix id before it runs.
        GetRecommendedMixesIdsTask mMixes = new GetRecommendedMixesIdsTask(activity,
                recommendedMixesListener,
                10);
        mMixes.setMixId(rmrMix.getMixId());
        mMixes.execute();
        GetMixComments mCommentsTask = new GetMixComments(activity, mixCommentsListener,
                rmrMix.getMixId());
        mCommentsTask.execute();

        // The same event name is sent to both analytics services.
        FlurryAgent.logEvent("View Station Details");

        String PROJECT_TOKEN = "YOUR_MIXPANEL_TOKEN";
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity, PROJECT_TOKEN);
        mixpanel.track("View Station Details");

        return rootView;
    }

    /**
     * Keeps the activity reference that onCreateView, onResume and the task callbacks use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Runs after onCreateView, so the buttons read here reflect the view that was built; the null
     * check covers a resume without a created view.
     */
    @Override
    public void onResume() {
        super.onResume();

        RMRUser user = mRMRDbHelper.getActiveUser(activity.getContentResolver());

        if (downloadMixButton!=null && getMixButton!=null && shareMixButton!=null) {
            // Not in My Mixes: only the get button shows.
            if (!RMRUtils.mixInMyMixes(activity, rmrMix.getMixId())) {
                getMixButton.setVisibility(View.VISIBLE);
                downloadMixButton.setVisibility(View.GONE);
                shareMixButton.setVisibility(View.GONE);
            } else {
                // Downloaded or downloading: only the share button shows.
                if (RMRUtils.userDownloadedMix(activity, rmrMix) ||
                        RMRUtils.userIsDownloadingMix(activity, rmrMix)) {
                    shareMixButton.setVisibility(View.VISIBLE);
                    downloadMixButton.setVisibility(View.GONE);
                    getMixButton.setVisibility(View.GONE);

                } else if(RMRUtils.mixInMyMixes(activity, rmrMix.getMixId()) ||
                        RMRUtils.isCachedMix(activity, rmrMix)){
                    downloadMixButton.setVisibility(View.VISIBLE);
                    getMixButton.setVisibility(View.GONE);
                    shareMixButton.setVisibility(View.GONE);
                }
            }

            if (user != null) {
                // Users in cohort id "68" see share in place of download; a visible get button is
                // left alone.
                if (RMRUtils.valueInString(user.getCohortIds(), "68")) {
                    if (downloadMixButton.getVisibility() == View.VISIBLE) {
                        shareMixButton.setVisibility(View.VISIBLE);
                        downloadMixButton.setVisibility(View.GONE);
                        getMixButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Pressing play also marks the first hint as seen; with no active user nothing else
            // happens.
            case R.id.button_play:
                RMRPreferences.setSeenBubbleMixDetails(activity, true);
                RMRUser user = mRMRDbHelper.getActiveUser(activity.getContentResolver());
                if (user != null) {
                    // Subscription level 2 may play when online or when the mix is downloaded or
                    // downloading; the host then shows view 4.
                    if (user.getSubscriptionLevel() == 2) {
                        if (Connectivity.isConnected(activity) ||
                                RMRUtils.isDownloadedMix(activity, rmrMix) ||
                                RMRUtils.userIsDownloadingMix(activity, rmrMix)) {
                            ((MixContentActivity) activity)
                                    .displayView(4);
                        } else {
                            Toast.makeText(activity,
                                    "You need to be connected to either WIFI or 3G to be able to play",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {

                        // Other levels go to the offers screen: legacy flag 1 gets the one-time
                        // offer, cohort "98" gets the 14-day extras and the rest get the 30-day
                        // extras.
                        if (RMRPreferences.getLegacyUser(getContext()) == 1) {
                            Intent offer = new Intent(getActivity(), OffersActivity.class);
                            offer.putExtra("ONE_TIME_OFFER", true);
                            startActivity(offer);

                        } else if (user != null) {
                            if (RMRUtils.valueInString(user.getCohortIds(), "98")) {
                                Intent onBoarding = new Intent(getActivity(), OffersActivity.class);
                                onBoarding.putExtra("AFTER_14_DAYS", true);
                                onBoarding.putExtra("NOT_IN_ONBOARDING", true);
                                startActivity(onBoarding);
                            } else {
                                Intent offer = new Intent(getActivity(), OffersActivity.class);
                                offer.putExtra("AFTER_30_DAYS", true);
                                offer.putExtra("NOT_IN_ONBOARDING", true);
                                startActivity(offer);
                            }
                        }
                    }
                }
                break;
            case R.id.share_mix_button:
                // Share needs only the current mix and the activity.
                ShareMixDialog sDialog = new ShareMixDialog(rmrMix, activity);
                sDialog.show();
                break;
            case R.id.get_mix_button:
                // Adding the mix needs an active user and a network connection; the request result
                // comes back to this fragment's TaskListener methods.
                RMRUser dUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
                if (dUser != null) {
                    if (RMRUtils.hasNetworkConnection(activity)) {
                        PostAddUserMixTask addMixTask = new PostAddUserMixTask(activity, this,
                                rmrMix.getMixId());

                        // The loading overlay stays up until onTaskSuccess, onTaskFailure or
                        // onTaskCancelled hides it.
                        loading.setVisibility(View.VISIBLE);
                        addMixTask.execute();
                    } else {
                        Toast.makeText(activity, "You need internet connection to favorite a station", Toast
                                .LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.download_mix_button:
                // Downloads start only on a fast connection; otherwise a snackbar is shown if the
                // view still exists.
                if (Connectivity.isConnectedFast(activity)) {
                    String previous = RMRPreferences.getDownloadingMixes(activity);
                    // The stored list is split on commas with the spaces around them ignored, e.g.
                    // "12, 7,30" gives three items; an empty string still gives one empty item, so
                    // it counts as 1.
                    ArrayList<String> items = new ArrayList<>(Arrays.asList
                            (previous.split("\\s*,\\s*")));
                    // Three or more entries block a new download and show a dialog that cannot be
                    // dismissed by back.
                    if (items.size() >= 3) {
                        AlertDialog.Builder threerDialog = RMRUtils
                                .buildDialog(activity,
                                        "3 at a Time is Our PR",
                                        "We're trying to do more, but right now you can only prepare 3 mixes at a time. Please wait until a mix has completed preparing to start a new one.");
                        threerDialog.setCancelable(false);
                        threerDialog.show();
                    } else {
                        Intent i = new Intent(activity, DownloadService.class);
                        i.setAction("com.quamevio.quamevio.START_DOWNLOAD");
                        i.putExtra("mix", rmrMix);
                        i.putExtra("explicit", true);
                        // From API 26 a background start must use startForegroundService, and the
                        // service is then expected to enter the foreground.
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            activity.startForegroundService(i);
                        }else {
                            activity.startService(i);
                        }
                        // Stores fragment 2 as the target and goes back, so the previous screen
                        // can switch there.
                        RMRPreferences.setGoToFragment(activity, 2);
                        activity.onBackPressed();
                    }
                } else {
                    if (getView() != null){
                        Snackbar.make(getView(), "Downloads can only be performed with a fast network connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.track_list_tab:
                // The lists are only set once their tasks have delivered results
                if (mSimilarMixList == null || mMixReviewList == null) {
                    break;
                }
                // The track list tab shows the recommended-mix list, the description tab shows the
                // tags, and the reviews tab shows the reviews; the other two views are made
                // invisible.
                mixTagsGrid.setVisibility(View.INVISIBLE);
                mSimilarMixList.setVisibility(View.VISIBLE);
                mMixReviewList.setVisibility(View.INVISIBLE);
                break;
            case R.id.description_tab:
                if (mSimilarMixList == null || mMixReviewList == null) {
                    break;
                }
                mixTagsGrid.setVisibility(View.VISIBLE);
                mSimilarMixList.setVisibility(View.INVISIBLE);
                mMixReviewList.setVisibility(View.INVISIBLE);
                break;
            case R.id.reviews_tab:
                if (mSimilarMixList == null || mMixReviewList == null) {
                    break;
                }
                mixTagsGrid.setVisibility(View.INVISIBLE);
                mSimilarMixList.setVisibility(View.INVISIBLE);
                mMixReviewList.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTaskSuccess(String result) throws IOException, JSONException {
        RMRUser user = mRMRDbHelper.getActiveUser(activity.getContentResolver());
        // Example: stored "5, 9" becomes ["5","9"], and with mix 42 the saved value becomes
        // "5,9,42"; stored "" splits to [""], which removeAll empties, giving "42"; an id already
        // present is appended again.
        List<String> items = new LinkedList<>(Arrays.asList(user.getSubscriptionsDownloads()
                .split("\\s*,\\s*")));
        items.removeAll(Arrays.asList("", null));
        items.add(Integer.toString(rmrMix.getMixId()));
        mRMRDbHelper.setUserDownloads(activity.getContentResolver(), TextUtils.join(",", items));

        // A custom sort is kept only if one exists; the new mix id is put at its front, e.g. "3,8"
        // becomes "42,3,8".
        if (!RMRPreferences.getUserCustomSort(activity).equals("")) {
            RMRPreferences.setUserCustomSort(activity,
                    rmrMix.getMixId() + "," +
                            RMRPreferences.getUserCustomSort(activity));
        }

        // Matches onResume: cohort "68" gets the share button, everyone else gets the download
        // button.
        getMixButton.setVisibility(View.GONE);

        if (RMRUtils.valueInString(user.getCohortIds(), "68")) {
            shareMixButton.setVisibility(View.VISIBLE);
        } else {
            downloadMixButton.setVisibility(View.VISIBLE);
        }

        loading.setVisibility(View.GONE);
        // Dialogs are not shown while the activity is finishing.
        if (!activity.isFinishing()) {
            // The push opt-in dialog appears for cohort "59" when this is the only entry in the
            // downloads list and the opt-in has not been shown; otherwise the My Mixes dialog
            // appears.
            if (RMRUtils.valueInString(user.getCohortIds(), "59") && items.size()==1 && !RMRPreferences.getShownPushOptIn(activity)) {
                PushOptInDialog pushOptInDialog = new PushOptInDialog(activity);
                pushOptInDialog.show();
            } else {
                GoMyMixesDialog gDialog = new GoMyMixesDialog(activity);
                gDialog.show();
            }
        }
    }

    @Override
    public void onTaskFailure(Exception error) {
        // Failure and cancel both hide the overlay and show the same message, leaving the get
        // button in place for a retry.
        loading.setVisibility(View.GONE);
        Toast.makeText(activity, "Something went wrong please try again", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTaskCancelled() {
        loading.setVisibility(View.GONE);
        Toast.makeText(activity, "Something went wrong please try again", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session follows the fragment's visible lifetime: it starts here and ends
        // in onStop.
        FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database cursor behind the recommended list when the view goes away; the
        // reviews adapter holds a list and needs no closing.
        if (mSimilarMixList != null && mSimilarMixList.getAdapter() instanceof MixAdapter) {
            MixAdapter adapter = (MixAdapter) mSimilarMixList.getAdapter();
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
        }
    }
}
