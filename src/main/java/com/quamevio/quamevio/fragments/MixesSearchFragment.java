/*
 * Lists the mixes that match the user's saved search settings in a pull-to-refresh list, with a
 * one-line summary of the active filters above it. performQuery builds that summary from
 * RMRPreferences and starts a QueryMixes task, passing this fragment as its
 * GetMixesProgressInterface. onPreExecute shows the loading overlay; onPostExecute builds a
 * MixAdapter from the returned cursor, shows either the list or the empty-result image, and stops
 * the refresh spinner. The query runs when the view is created, on pull-to-refresh and when the
 * filter coach dialog is dismissed. Tapping an item, or the first-visit bubble, opens
 * MixContentActivity; only an item tap first builds the play queue.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.adapters.MixAdapter;
import com.quamevio.quamevio.dialogs.CoachFilterDialog;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.interfaces.GetMixesProgressInterface;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.QueryMixes;
import com.quamevio.quamevio.utils.AdManager;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.widgets.BubbleDrawable;

import java.util.ArrayList;
import java.util.List;

public class MixesSearchFragment extends Fragment implements ContentInterface, GetMixesProgressInterface {

    /**
     * Set in onAttach, which runs before onCreateView. It is used for preferences, ads, fonts and
     * starting activities.
     */
    private Activity activity;
    /**
     * Replaced on every query result, and null until the first result arrives.
     */
    private MixAdapter adapter;
    private EditText mFilterField;
    private LinearLayout mFilterDescription;
    private RecyclerView mRecyclerView;
    private RelativeLayout loading;
    private ImageView noResults;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mixes_search, container, false);

        // Show loading animation while data loads
        loading = (RelativeLayout) view.findViewById(R.id.loading);
        ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        mProgress.getIndeterminateDrawable().setColorFilter(0xFFE18D3C, PorterDuff.Mode.MULTIPLY);

        // Fetch Ad for free versions
        if (!RMRUtils.userIsPremium(activity)) {
            // Banner ads are fetched only for users who are not premium.
            AdManager adManager = new AdManager(activity);
            adManager.fetchBannerAd(view);
        }

        // Sad Face
        noResults = (ImageView) view.findViewById(R.id.noResults);

        // Steps Swipe Refresh Layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.dark_orange, R.color.blue_dialogs);

        // Check if we need to add a bubble
        final TextView bubble = (TextView) view.findViewById(R.id.text_bubble);

        // The search bubble appears at most once, because its seen flag is saved as soon as it is
        // displayed, even if the user never taps it. The filter coach dialog is considered only
        // after the bubble has been seen, so a first visit never shows both.
        if (!RMRPreferences.getSeenBubbleSearch(activity)) {
            RMRPreferences.setSeenBubbleSearch(activity, true);

            Typeface source_sans_pro_bold = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");
            BubbleDrawable mBackgroundDrawable = new BubbleDrawable(7);
            mBackgroundDrawable.setCornerRadius(14);
            mBackgroundDrawable.setAlpha(240);
            mBackgroundDrawable.setColor(activity.getResources().getColor(R.color.blue_dialogs));
            mBackgroundDrawable.setPadding(25, 25, 25, 25);
            bubble.setVisibility(View.VISIBLE);
            bubble.setTypeface(source_sans_pro_bold);
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                bubble.setBackgroundDrawable(mBackgroundDrawable);
            } else {
                bubble.setBackground(mBackgroundDrawable);
            }

            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss bubble
                    bubble.setVisibility(View.GONE);

                    // The query may still be running or may have returned no rows, leaving no
                    // first mix to open; the bubble is dismissed either way.
                    if (adapter == null || adapter.getItemCount() == 0) {
                        return;
                    }

                    // Open the first mix
                    Intent intent = new Intent(activity, MixContentActivity.class);
                    // Uses the same extras as an item tap, but no mix queue is created on this
                    // path.
                    intent.putExtra("Mix", adapter.getItem(0));
                    intent.putExtra("display_fragment", 11);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

                }

            });

        } else if (!RMRPreferences.getSeenBubbleFilter(activity)) {
            // Show the filter coach dialog

            CoachFilterDialog filterDialog = new CoachFilterDialog(activity, dialogDismissListener);
            filterDialog.show();

        }

        // Create the RecyclerView
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        // Dismiss the bubble on the first touch of the list
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the bubble is visible, a touch only hides it and returns false, so the
                // event is not consumed. After that, the list's own onTouchEvent handles each
                // touch and its result is returned.
                if (bubble.getVisibility() == View.VISIBLE) {
                    bubble.setVisibility(View.GONE);
                    return false;
                } else {
                    return v.onTouchEvent(event);
                }
            }
        });

        // Handle Filter Box
        mFilterField = (EditText) view.findViewById(R.id.filterField);
        mFilterDescription = (LinearLayout) view.findViewById(R.id.filterDescription);


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                performQuery();
            }
        });

        performQuery();

        return view;
    }

    /**
     * Runs the query again when the filter coach dialog closes, so the list and summary reflect
     * the preferences as they stand afterwards.
     */
    private OnDialogDismiss dialogDismissListener = new OnDialogDismiss() {

        @Override
        public void onDialogDismiss() {
            performQuery();
        }

    };

    /**
     * Required by ContentInterface; this fragment loads its data through performQuery, so the
     * method does nothing.
     */
    @Override
    public void setData() {
    }

    private void performQuery() {

        List<String> filterList = new ArrayList<>();
        // Stored BPM selections are indexes into this array.
        String bpmDesc[] = {"-120","120-129","130-139","140-149","150-159","160+","Builds","Varies"};

        // Format Search
        String searchText = RMRPreferences.getSearchTerm(activity);
        // An empty stored term adds no entry.
        if (!"".equals(searchText)) {
            filterList.add("TERM: " + searchText);
        }

        // Format Tags
        String searchTags = RMRPreferences.getSearchTags(activity);
        // Splitting on commas with any surrounding whitespace turns "rock , pop" into "rock" and
        // "pop", shown as "rock,pop". An empty preference splits into one empty string, which the
        // check below treats as no tags.
        String searchTagsArray[] = searchTags.split("\\s*,\\s*");
        if (searchTagsArray.length > 0 && !searchTagsArray[0].equals("")) {
            filterList.add("TAGS: " + TextUtils.join(",", searchTagsArray));
        }

        // Format BPM
        String searchBpm = RMRPreferences.getSearchBpm(activity);
        String searchBpmArray[] = searchBpm.split(",");
        // Each comma-separated entry is parsed as an index into bpmDesc, so "1,3" is shown as
        // "120-129,140-149". Entries must be integers from 0 to 7, otherwise parsing or indexing
        // throws.
        if (searchBpmArray.length > 0 && !searchBpmArray[0].equals("")) {
            List<String> filterBpm = new ArrayList<>(searchBpmArray.length);
            for (String bpm : searchBpmArray) {
                filterBpm.add(bpmDesc[Integer.parseInt(bpm)]);
            }
            filterList.add(" BPM: " + TextUtils.join(",", filterBpm));
        }

        // Format Filter Explicit
        if (!RMRPreferences.getAllowExplicit(activity)) {
            filterList.add("Explicit Lyrics: Off");
        }

        // Format Filter Hottest
        if (RMRPreferences.getFilterHottest(activity)) {
            filterList.add("Hottest: On");
        }

        // Format Filter Recommended
        if (RMRPreferences.getFilterRecommended(activity)) {
            filterList.add("Recommended: On");
        }

        // Format Sort By
        String orderBy = RMRPreferences.getOrderBy(activity).toLowerCase();
        if (!orderBy.equals("")) {
            if (orderBy.contains("mix_downloads")) {
                filterList.add("Sort By: Popularity");
            } else if (orderBy.contains("number_votes")) {
                filterList.add("Sort By: Rating");
            } else if (orderBy.contains("mix_id")) {
                filterList.add("Sort By: Date");
            }
        }

        // With no active filters the summary row is hidden. Otherwise the entries are joined with
        // " • ", e.g. "TERM: x • Hottest: On".
        if (filterList.size() == 0) {
            mFilterDescription.setVisibility(View.GONE);
        } else {
            mFilterDescription.setVisibility(View.VISIBLE);
            mFilterField.setText(TextUtils.join(" • ", filterList));
        }

        // Each call starts a new QueryMixes task, so a refresh re-reads every preference above and
        // queries again.
        new QueryMixes(activity, this).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    /**
     * The new-mixes flag is cleared before the activity check, so it is reset even after the
     * fragment has detached. The refresh spinner is stopped in both cases.
     */
    @Override
    public void onPostExecute(Cursor cursor) {
        // Reset the new mixes flag
        RMRPreferences.setNewMixesAvailable(activity, false);

        // When detached, the cursor is not used and the list is left as it was.
        if (this.activity != null) {
            // Create list Adapter
            adapter = new MixAdapter(activity, cursor);

            // Hide loading overlay
            loading.setVisibility(View.GONE);

            // Are there any Mixes?
            if (adapter.getItemCount() == 0) {
                // INVISIBLE hides the list while keeping its place in the layout.
                noResults.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {

                // Attach adapter to the RecyclerView
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setAdapter(adapter);

                // use a linear layout manager
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
                mRecyclerView.setLayoutManager(mLayoutManager);

                // Add on click action
                adapter.setOnClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // Create Mix Queue
                        QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
                        // The queue is built from the adapter's result cursor and the tapped
                        // position before the activity is started.
                        mRMRDbHelper.createMixQueue(activity.getContentResolver(), adapter.getCursor(), pos);

                        // Open the clicked mix
                        Intent intent = new Intent(activity, MixContentActivity.class);
                        intent.putExtra("Mix", adapter.getItem(pos));
                        intent.putExtra("display_fragment", 11);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                });

                // Show data if we have it
                noResults.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        // Hide swipe to refresh arrow
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPreExecute() {
        // Shown at the start of every query, refreshes included, and hidden in onPostExecute while
        // attached.
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Paired with onEndSession in onStop, so a session opens and closes with each start and
        // stop of the fragment.
        super.onStart();
        // Start Flurry Session
        FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop Flurry Session
        FlurryAgent.onEndSession(activity);
    }
}
