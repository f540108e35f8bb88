/*
 * Builds the browse screen, which has four parts: a category list, a pager of recommended mix
 * pages, a one-time coaching bubble and an optional banner ad. The category list is filled first
 * from the local database and filled again when GetCategoriesTask has stored what the server
 * returned. A background task builds the recommended mix pages, and a timer thread advances the
 * pager. Tapping a category writes search or filter settings into preferences and then calls
 * displayView(12) on the host, so the next screen reads those preferences instead of getting
 * arguments. onAttach must store the activity before onCreateView uses it, and onDestroyView
 * interrupts the scrolling thread that the pager setup started.
 */
package com.quamevio.quamevio.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.ContentActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.adapters.CategoryAdapter;
import com.quamevio.quamevio.adapters.RecommendedMixesAdapter;
import com.quamevio.quamevio.dialogs.FilterGenreDialog;
import com.quamevio.quamevio.dialogs.SearchDialog;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.RMRCategory;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.GetCategoriesTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.AdManager;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.analytics.EventTracker;
import com.quamevio.quamevio.widgets.BubbleDrawable;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BrowseFragment extends Fragment implements ContentInterface, OnDialogDismiss, AdapterView.OnItemClickListener
{
    /**
     * Host activity, captured in onAttach. The preference, database, dialog and analytics calls in
     * this class all read it.
     */
    private Activity activity;
    /**
     * Shared database helper. Categories are read from it and written to it through the activity's
     * content resolver.
     */
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    private ProgressBar progressBar;
    private ViewPager pager;
    private CategoryAdapter mCategoryAdapter;
    private View browseView;
    private FrameLayout adLayout;
    /**
     * Created only for a non-premium user whose browse banner preference is on. Otherwise it stays
     * null.
     */
    private AdManager adManager = null;
    /**
     * Set by startAutomaticScrolling and kept so onDestroyView can interrupt it. It is null until
     * the recommended pages have loaded.
     */
    private Thread scrollingThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_search, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);

        final RelativeLayout bubbleLayout = (RelativeLayout)view.findViewById(R.id.bubble);
        // Display coaching bubble once
        if(!RMRPreferences.getSeenBubbleBrowse(activity))
        {
            bubbleLayout.setVisibility(View.VISIBLE);
            // The seen flag is saved as soon as the bubble is shown, so the bubble will not appear
            // on a later visit even if the user never touches it.
            RMRPreferences.setSeenBubbleBrowse(activity, true);
            final BubbleDrawable coachBubble = new BubbleDrawable(1);
            coachBubble.setCornerRadius(14);
            coachBubble.setAlpha(240);
            coachBubble.setColor(activity.getResources().getColor(R.color.blue_dialogs));
            coachBubble.setPadding(25, 25, 25, 25);
            Typeface bubbleTypeface = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");
            final TextView textBubble = (TextView)view.findViewById(R.id.text_bubble);
            textBubble.setTypeface(bubbleTypeface);
            // setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                bubbleLayout.setBackgroundDrawable(coachBubble);
            }
            else
            {
                bubbleLayout.setBackground(coachBubble);
            }
            bubbleLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // This fragment is passed as the dismiss listener, so onDialogDismiss runs
                    // when the genre dialog closes and opens the results.
                    FilterGenreDialog filterGenreDialog = new FilterGenreDialog(activity, BrowseFragment.this);
                    filterGenreDialog.show();
                    bubbleLayout.setVisibility(View.GONE);
                    bubbleLayout.animate().alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            bubbleLayout.setVisibility(View.GONE);
                            super.onAnimationEnd(animation);
                        }
                    });
                    RMRPreferences.setSeenBubbleBrowse(activity, true);
                }
            });
        }

        ListView categoryList = (ListView) view.findViewById(R.id.category_list);

        // While the bubble shows, a touch on the list starts a one-second fade and returns false,
        // so the list still handles that touch. Once the bubble is hidden, the event goes straight
        // to the list's own onTouchEvent.
        categoryList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean consume = true;
                // hide bubble touching anywhere else on menu
                if(bubbleLayout.getVisibility() == View.VISIBLE)
                {
                    RMRPreferences.setSeenBubbleBrowse(activity, true);
                    bubbleLayout.animate().alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Visibility becomes GONE only after the fade ends, so the alpha
                            // change stays visible while it runs.
                            bubbleLayout.setVisibility(View.GONE);
                            super.onAnimationEnd(animation);
                        }
                    });

                    consume = false;
                }
                else
                {
                    // process touch normally since bubble is not visible
                    consume = v.onTouchEvent(event);
                }
                return consume;
            }
        });

        // Initialize categories list
        mCategoryAdapter = new CategoryAdapter(activity);
        categoryList.setAdapter(mCategoryAdapter);
        // The list is filled from the database before the server fetch starts, so stored
        // categories appear at once, and mCategoriesListener refreshes the list later.
        mCategoryAdapter.updateEntries(mRMRDbHelper.getCategories(activity.getContentResolver()));

        categoryList.setOnItemClickListener(this);

        // The search button belongs to the activity's layout, not this fragment's, so it is looked
        // up on the activity and made visible from here.
        LinearLayout buttonSearch = (LinearLayout) activity.findViewById(R.id.search_icon);
        buttonSearch.setVisibility(View.VISIBLE);
        buttonSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchDialog searchDialog = new SearchDialog(activity,  BrowseFragment.this);
                searchDialog.show();
            }
        });

        // Fetch categories from the server
        GetCategoriesTask getCategoriesTask = new GetCategoriesTask(activity, mCategoriesListener);
        getCategoriesTask.execute();

        // Manage recommended mixes.
        QueryRecommendedMixes parseFiles = new QueryRecommendedMixes();
        // Builds the pager pages off the UI thread. Its onPostExecute connects the pager and
        // starts auto-scrolling.
        parseFiles.execute();
        // Display banner Ad if needed
        if(!RMRUtils.userIsPremium(activity)) {
            // Both checks must pass: the user is not premium and the browse banner preference is
            // on.
            if(RMRPreferences.getBrowseBannerAd(activity)){
                RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.banner);
                adLayout.setVisibility(View.VISIBLE);
                adManager = new AdManager(activity);
                adManager.fetchBannerAd(view);
            }
        }

        // Both Flurry and Mixpanel record the view each time onCreateView runs, including when the
        // view is created again.
        FlurryAgent.logEvent("View Browse");
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN");
        mixpanel.track("View Browse");

        // Kept for QueryRecommendedMixes.onPostExecute and showRecommendedMixesIndicator, which
        // look up views after this method has returned.
        browseView = view;
        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // This must run before onCreateView, which reads activity straight away.
        this.activity = activity;
    }

    @Override
    public void setData()
    {

    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
        // Filters are cleared on every start, so settings written by an earlier category tap or
        // dialog do not carry over into the next search.
        RMRPreferences.clearFilters(activity);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The thread checks its interrupt flag and exits, so it stops moving a pager whose view
        // has been destroyed.
        if(scrollingThread != null) scrollingThread.interrupt();
    }

    @Override
    public void onDialogDismiss()
    {
        // An event is logged only when a genre is stored, with that genre placed inside a
        // JSON-like string. displayView(12) is called in both cases.
        if (!RMRPreferences.getSearchGenre(activity).equals("")) {
            EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "Search Results: Genre { \"genres\" : \"" + RMRPreferences.getSearchGenre(activity) + "\" } ");
        }
        ((ContentActivity) activity).displayView(12);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The category id picks the action. Id 0 opens the genre dialog, 1 turns on the
        // recommended filter and 2 sorts by mix_id descending. Any other id searches by the
        // category's tags joined with commas, so tags house and deep become "house,deep".
        RMRCategory category = mCategoryAdapter.getItem(position);

        StringBuilder orderBy = new StringBuilder();


        switch(category.getCategoryId())
        {
            case 0:
                // This case does not navigate here. The results open from onDialogDismiss once the
                // dialog closes.
                FilterGenreDialog filterGenreDialog = new FilterGenreDialog(activity, this);
                filterGenreDialog.show();

                RMRPreferences.setSearchTags(activity, "all");
                EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "Browse: Genre");

                break;
            case 1:
                RMRPreferences.setFilterRecommended(activity, true);
                RMRPreferences.setSearchTags(activity, "all");
                ((ContentActivity) activity).displayView(12);
                EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "Browse: Recommended");

                break;
            case 2:
                // Sorts so the highest mix_id comes first.
                orderBy.append("mix_id DESC");

                RMRPreferences.setOrderBy(activity, orderBy.toString());
                RMRPreferences.setSearchTags(activity, "all");
                ((ContentActivity) activity).displayView(12);
                EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "Browse: Latest");
                break;
            default:
                RMRPreferences.setSearchTags(activity, TextUtils.join(",", category.getTags()));
                ((ContentActivity) activity).displayView(12);
                EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "Browse: " + category.getText());
                break;
        }
    }

    // Stores fetched categories and refreshes the list
    private TaskListener<List<RMRCategory>> mCategoriesListener = new TaskListener<List<RMRCategory>>()
    {
        @Override
        public void onTaskSuccess(List<RMRCategory> result) throws IOException, JSONException
        {
            // Each fetched category is written to the database, and the list is then reloaded from
            // the database rather than from result, so the adapter shows what is stored.
            for (RMRCategory category : result) {
                mRMRDbHelper.addCategory(activity.getContentResolver(), category);
            }
            if(mCategoryAdapter != null)
                mCategoryAdapter.updateEntries(mRMRDbHelper.getCategories(activity.getContentResolver()));
        }

        @Override
        public void onTaskFailure(Exception ex) {

        }

        @Override
        public void onTaskCancelled() {

        }
    };

    /**
     * Shows the spinner from onPreExecute until onPostExecute finishes. getFragments runs on a
     * background thread, and the pager is set up on the UI thread.
     */
    private class QueryRecommendedMixes extends AsyncTask<Void, Void, List<Fragment>>
    {
        @Override
        protected List<Fragment> doInBackground(Void... params)
        {
            return getFragments();
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<Fragment> fragments) {
            // The fragment may have been left while the pages were built.
            if(!isAdded()) return;

            // The pages are nested in this fragment, so they use the child fragment manager.
            RecommendedMixesAdapter pageAdapter = new RecommendedMixesAdapter(getChildFragmentManager(), fragments);

            if(browseView != null)
            {
                UnderlinePageIndicator indicator = (UnderlinePageIndicator) browseView.findViewById(R.id.indicator);
                indicator.setFades(false);

                pager = (ViewPager) browseView.findViewById(R.id.viewpager);
                pager.setAdapter(pageAdapter);
                // Every page is kept alive, so the pager does not destroy and re-create mix pages
                // as auto-scroll cycles through them.
                pager.setOffscreenPageLimit(pageAdapter.getCount());
                pager.setClipChildren(false);

                indicator.setViewPager(pager);

                // Uses a 4-second delay over exactly the number of pages built. With three stored
                // ids the pager cycles through pages 0, 1, 2, 0.
                startAutomaticScrolling(4,fragments.size());
            }

            showRecommendedMixesIndicator();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the comma-separated recommended mix ids in preferences into at most five pages. If the
     * stored value splits into fewer than two parts, the built-in sample list is used instead, and
     * ids after the fifth are ignored. For example, "7,8,9" gives three pages, and a single id "7"
     * gives the five sample pages. If activity is null, the list returned is empty.
     */
    private List<Fragment> getFragments()
    {
        List<Fragment> fList = new ArrayList<Fragment>();

        if(activity != null)
        {
            String sampleMixes = "1658,11731,11426,11606,11580";

            String[] mixesStrings = (RMRPreferences.getRecommendedMixes(activity)).split(",");

            if(mixesStrings.length < 2)
            {
                mixesStrings = sampleMixes.split(",");
            }

            // The loop stops at five, and the index check skips positions that have no id.
            for (int i = 0; i < 5; i++) {
                MixRecommendFragment mix = new MixRecommendFragment();
                if(i<mixesStrings.length) {
                    String s = mixesStrings[i];
                    // newInstance is called on the object just constructed, and its return value
                    // is what goes into the list.
                    fList.add(mix.newInstance(s, activity));
                }
            }
        }
        return fList;
    }

    /**
     * Shows the recommended-mixes prompt only when the active user's cohort ids contain "49" and
     * the seen flag is not set. Tapping the link or the close button sets the flag, so the prompt
     * shows until one of them is tapped.
     */
    public void showRecommendedMixesIndicator()
    {
        final RMRUser activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
        final boolean seenIndicator = RMRPreferences.getSeenBrowseIndicator(activity);

        if(activeUser != null && RMRUtils.valueInString(activeUser.getCohortIds(), "49") && !seenIndicator)
        {

            final RelativeLayout indicator = (RelativeLayout) browseView.findViewById(R.id.layout_indicator);
            indicator.setVisibility(View.VISIBLE);
            LinearLayout wrapper = (LinearLayout) browseView.findViewById(R.id.layout_recommended_link);
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turns on the recommended filter and opens the results, as category id 1 does
                    // in onItemClick.
                    RMRPreferences.setFilterRecommended(activity, true);
                    RMRPreferences.setSeenBrowseIndicator(activity, true);
                    ((ContentActivity) activity).displayView(12);
                }
            });

            LinearLayout buttonExit = (LinearLayout) browseView.findViewById(R.id.button_exit);
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    indicator.setVisibility(View.GONE);
                    RMRPreferences.setSeenBrowseIndicator(activity, true);
                    EventTracker.getInstance().trackEvent((RMRApplication)activity.getApplication(), activity, "Browse: Close recommendations");

                }
            });
        }
    }

    /**
     * Background loop that moves the pager one page every secondsDelay seconds and wraps after the
     * last page. With 5 pages the order is 0,1,2,3,4,0. onDestroyView interrupts it.
     */
    public void startAutomaticScrolling(final int secondsDelay, final int numberOfPages)
    {
        scrollingThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(true)
                {
                    // The loop ends when the interrupt flag is found set here, also after an
                    // interrupted sleep.
                    if(Thread.interrupted()) break;

                    try
                    {
                        // The sleep comes before each page change, so the first move happens
                        // secondsDelay seconds after start. A delay of 4 gives 4000 ms.
                        Thread.sleep(secondsDelay*1000);
                        // The pager may only be changed on the UI thread, so each step is posted
                        // to the activity.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                int page = pager.getCurrentItem();
                                // Any index at or past the last page, for example index 4 with
                                // five pages, wraps back to 0.
                                if(page >= numberOfPages-1)
                                {
                                    pager.setCurrentItem(0);
                                } else {
                                    pager.setCurrentItem(++page);
                                }
                            }
                        });
                    }
                    catch (InterruptedException ie)
                    {
                        Log.e(getClass().getSimpleName(), "Automatic Scrolling Interrupted", ie);
                        // sleep clears the interrupt flag when it throws, so the flag is set again
                        // here. Without this the check at the top of the loop would miss it and
                        // the loop would not end.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        scrollingThread.start();
    }
}
