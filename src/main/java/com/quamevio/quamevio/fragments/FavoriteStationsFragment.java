/*
 * Shows the active user's favorite mixes in a RecyclerView and opens a mix's content screen when a
 * row is tapped. A FavoritesListAdapter fills the list, and an ItemTouchHelper built on that
 * adapter handles dragging rows. After a removal, an UNDO snackbar re-adds the mix on the server
 * with PostAddUserMixTask. On success it restores the mix id in the user's stored download list
 * and in the saved custom sort order, then reloads the adapter. A receiver for download-progress
 * broadcasts updates the matching visible row. The downloadBroadcastRegistered flag keeps
 * registration and unregistration paired across onViewCreated, onResume, onPause and onDestroy.
 */
package com.quamevio.quamevio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.adapters.FavoritesListAdapter;
import com.quamevio.quamevio.callbacks.SimpleItemTouchHelperCallback;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.interfaces.OnMixRemovedListener;
import com.quamevio.quamevio.interfaces.OnStartDragListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixDownload;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.AdManager;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.widgets.BubbleDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * setData from ContentInterface does nothing here; implementing OnStartDragListener lets the
 * adapter, which receives this fragment at construction, hand drag starts back to the fragment.
 */
public class FavoriteStationsFragment extends Fragment implements ContentInterface,
        OnStartDragListener  {

    /**
     * Kept so download callbacks can turn an adapter position into the row view currently laid
     * out.
     */
    private LinearLayoutManager mManager;
    private FavoritesListAdapter mAdapter;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * Overlay shown while an undo re-add is in progress and hidden again when the task succeeds
     * or, with a view present, fails or is cancelled.
     */
    private RelativeLayout loading;
    /**
     * True only between a successful registerReceiver call and the matching unregisterReceiver, so
     * the receiver is never registered twice or unregistered when absent.
     */
    private boolean downloadBroadcastRegistered;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Called with the removed mix and the row position it held, which the undo path reuses to put
     * the mix back at the same place in the custom sort.
     */
    private OnMixRemovedListener removedMixListener = new OnMixRemovedListener() {
        @Override
        public void onMixRemoved(final int position, final RMRMix mix) {
            // getView is null once the fragment's view is destroyed, and Snackbar.make needs a
            // view to attach to.
            if (getView() != null) {
                Snackbar.make(getView(), mix.getMixTitle() + " was removed from favorites", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The click's own view context is used for the task and content resolver
                        // lookups in the callbacks below.
                        if (view.getContext() == null) { return; }
                        loading.setVisibility(View.VISIBLE);
                        // The task posts the mix id; local state is changed only inside
                        // onTaskSuccess, so a failed or cancelled request leaves the stored lists
                        // as they were.
                        PostAddUserMixTask postAddUserMixTask = new PostAddUserMixTask(view.getContext(), new TaskListener<String>() {
                            @Override
                            public void onTaskSuccess(String result) throws IOException, JSONException {
                                RMRUser user = mRMRDbHelper.getActiveUser(view.getContext().getContentResolver());
                                // Splits on commas with any surrounding whitespace, so "12, 7,,9"
                                // gives "12", "7", "", "9"; the LinkedHashSet keeps first-seen
                                // order and drops repeated ids.
                                Set<String> oldDownloads = new LinkedHashSet<>(Arrays.asList(user.getSubscriptionsDownloads().split("\\s*,\\s*")));
                                // Removes blank entries such as the single "" produced by
                                // splitting an empty stored string.
                                oldDownloads.removeAll(Arrays.asList("", null));
                                // Appends the restored id at the end; if the id is already
                                // present, the set and its order stay unchanged.
                                oldDownloads.add(Integer.toString(mix.getMixId()));
                                mRMRDbHelper.setUserDownloads(view.getContext().getContentResolver(), TextUtils.join(",", oldDownloads));
                                // An empty custom sort means no user ordering is stored, so only a
                                // non-empty one is edited.
                                if (!RMRPreferences.getUserCustomSort(view.getContext()).equals("")) {
                                    List<String> items = new ArrayList<>(Arrays.asList(RMRPreferences.getUserCustomSort(view.getContext()).split("\\s*,\\s*")));
                                    // Reinserts at the removed position, so with sort "5,3" and
                                    // position 1, id 8 yields "5,8,3".
                                    items.add(position, String.valueOf(mix.getMixId()));
                                    RMRPreferences.setUserCustomSort(view.getContext(), TextUtils.join(",", items));
                                }
                                // Reloads the list from stored data so the restored mix appears
                                // again in the updated order.
                                mAdapter.queryUserMixes(view.getContext());
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTaskFailure(Exception exception) {
                                // Failure and cancellation report the same message, and the
                                // overlay is reset only while the view still exists.
                                if (getView() != null) {
                                    Snackbar.make(getView(), "Error adding mix, please try again", Snackbar.LENGTH_LONG).show();
                                    loading.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onTaskCancelled() {
                                if (getView() != null) {
                                    Snackbar.make(getView(), "Error adding mix, please try again", Snackbar.LENGTH_LONG).show();
                                    loading.setVisibility(View.GONE);
                                }
                            }
                        }, mix.getMixId());
                        postAddUserMixTask.execute();
                    }
                }).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dialogs)).show();
            }
        }

        @Override
        public void onRemoveError() {
            if (getView() != null) {
                Snackbar.make(getView(), "Error removing mix, please try again", Snackbar.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container because the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_my_mixes, container, false);
    }

    @Override
    public void setData() {

    }

    /**
     * Handles two intent shapes: a cancel notice carrying the cancelled mix, or a list of download
     * progress records.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be present; an intent with only one of them falls through to the
            // progress branch.
            if (intent.hasExtra("cancel") && intent.hasExtra("cancel_mix")) {
                onDownloadCancel((RMRMix) intent.getParcelableExtra("cancel_mix"));
            } else {
                ArrayList<RMRMixDownload> downloads = intent.getParcelableArrayListExtra("downloads");
                // A missing "downloads" extra is ignored rather than iterated.
                if (downloads != null) {
                    for (RMRMixDownload download : downloads) {
                        onDownloadProgress(download);
                    }
                }
            }
        }
    };

    public void onDownloadProgress(RMRMixDownload download){
        // Progress of 100 or more counts as complete and goes to the success handling instead of
        // the progress display.
        if (download.getProgress() >= 100) {
            onDownloadSuccess(download);
        } else {
            if (getView() != null) {
                // Maps the download's mix id to a stored mix, then to its adapter index; rows not
                // currently laid out return no view and are left untouched.
                RMRMix mix = QuameVioDb.getInstance().getMix(getActivity().getContentResolver(),download.getMixId());
                if (mix != null) {
                    int position = mAdapter.indexOf(mix);
                    View view = mManager.findViewByPosition(position);
                    if (view != null) {
                        RelativeLayout downloadContainer = (RelativeLayout) view.findViewById(R.id.download_container);
                        TextView percentage = (TextView) view.findViewById(R.id.progress_percentage);
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.mix_download_bar);
                        if (downloadContainer != null) {
                            downloadContainer.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(download.getProgress());
                        }
                        if (percentage != null) {
                            // Remaining time is in milliseconds; 754000 ms gives 12 minutes and 34
                            // seconds, shown as "10:34" because minutes are capped at 10 and
                            // seconds at 59, with seconds padded to two digits.
                            int minutes = Math.max(0, (int) (download.getRemainingTime() / 60000));
                            int seconds = (int) ((download.getRemainingTime() / 1000) % 60);
                            percentage.setText(String.format("%d:%02d", Math.min(10, minutes), Math.min(59, seconds)));
                        }
                        // Change animations are turned off in onViewCreated, so frequent progress
                        // updates redraw the row without cross-fading.
                        mAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    /**
     * Reverts a row to its idle look by hiding both the progress container and the
     * downloaded-status icon.
     */
    public void onDownloadCancel(RMRMix mix) {
        if (getView() != null) {
            RMRMix rmrMix = QuameVioDb.getInstance().getMix(getActivity().getContentResolver(), mix.getMixId());
            if (rmrMix != null) {
                int position = mAdapter.indexOf(rmrMix);
                View view = mManager.findViewByPosition(position);
                if (view != null) {
                    RelativeLayout downloadContainer = (RelativeLayout) view.findViewById(R.id.download_container);
                    ImageView downloadStatus = (ImageView) view.findViewById(R.id.mix_status);
                    if (downloadContainer != null) {
                        downloadContainer.setVisibility(View.GONE);
                    }
                    if (downloadStatus != null) {
                        downloadStatus.setVisibility(View.GONE);
                    }
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Marks a finished download by showing the status icon and hiding the progress container on
     * the visible row.
     */
    public final void onDownloadSuccess(RMRMixDownload download) {
        if (getView() == null) { return; }
        RMRMix rmrMix = QuameVioDb.getInstance().getMix(getActivity().getContentResolver(), download.getMixId());
        if (rmrMix != null) {
            int position = mAdapter.indexOf(rmrMix);
            View view = mManager.findViewByPosition(position);
            if (view != null) {
                ImageView downloadStatus = (ImageView) view.findViewById(R.id.mix_status);
                RelativeLayout downloadContainer = (RelativeLayout) view.findViewById(R.id.download_container);
                if (downloadStatus != null) {
                    downloadStatus.setVisibility(View.VISIBLE);
                }
                if (downloadContainer != null){
                    downloadContainer.setVisibility(View.GONE);
                }
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            RMRUser user = mRMRDbHelper.getActiveUser(getActivity().getContentResolver());
            // Registration is skipped for users whose cohort ids contain "68", and the flag
            // prevents a second registration when onViewCreated already registered.
            if (!downloadBroadcastRegistered && !RMRUtils.valueInString(user.getCohortIds(), "68")) {
                // Where supported, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
                // this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The three-argument overload takes the not-exported flag on API 26 and later;
                    // older releases use the plain overload below.
                    getActivity().registerReceiver(receiver, new IntentFilter("com.quamevio.quamevio.DOWNLOAD_PROGRESS"), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(receiver, new IntentFilter("com.quamevio.quamevio.DOWNLOAD_PROGRESS"));
                }
                downloadBroadcastRegistered = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops updates while the fragment is not in the foreground; clearing
        // the flag lets onResume register again.
        if (downloadBroadcastRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            downloadBroadcastRegistered = false;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Only acts if onPause did not already unregister, since unregistering an absent receiver
        // throws.
        if (downloadBroadcastRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            downloadBroadcastRegistered = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Banner ads are requested only for users who are not premium.
        if (!RMRUtils.userIsPremium(getActivity())) {
            AdManager adManager = new AdManager(getActivity());
            adManager.fetchBannerAd(view);
        }

        loading = (RelativeLayout)view.findViewById(R.id.loading);
        ProgressBar progressBar= (ProgressBar)view.findViewById(R.id.progressBar);
        // Tints the indeterminate spinner by multiplying its drawable with a fixed color.
        progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, android.graphics.PorterDuff.Mode.MULTIPLY);

        mAdapter = new FavoritesListAdapter(getActivity(), this);
        final RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.dynamic_list);
        // The list's own size does not depend on its contents, which lets RecyclerView skip a full
        // relayout on item changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mManager);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Only SimpleItemAnimator exposes the switch for change animations, so other animators are
        // left as they are.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Builds the play queue from the whole adapter list, starting at the tapped
                // position, before the content screen opens.
                mRMRDbHelper.createMixQueue(getContext().getContentResolver(), mAdapter.getItems(), position);
                Intent mixContentIntent = new Intent(getActivity(), MixContentActivity.class);
                mixContentIntent.putExtra("Mix", mAdapter.getItem(position));
                mixContentIntent.putExtra("display_fragment", 11);
                startActivity(mixContentIntent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        // The same listener instance is reused, so every removal in this list goes through the
        // undo snackbar above.
        mAdapter.setOnMixRemovedListener(removedMixListener);

        // The callback is built on the adapter, so moves performed by the helper reach the
        // adapter's data.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        final TextView bubble = (TextView)view.findViewById(R.id.text_bubble);
        // The hint bubble appears at most once: the preference is saved as soon as it is shown,
        // even if the user never taps it.
        if (!RMRPreferences.getSeenBubbleMyMixes(getActivity())) {
            Typeface typeFace = FontLoader.getTypeFace(getActivity(), "SourceSansPro-Semibold");
            BubbleDrawable drawable = new BubbleDrawable(7);
            drawable.setCornerRadius(14f);
            drawable.setAlpha(240);
            drawable.setColor(ContextCompat.getColor(getActivity(), R.color.blue_dialogs));
            drawable.setPadding(25, 25, 25, 25);
            bubble.setVisibility(View.VISIBLE);
            bubble.setTypeface(typeFace);
            RMRPreferences.setSeenBubbleMyMixes(getActivity(), true);
            // Before API 16 only setBackgroundDrawable exists; later releases use setBackground.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                bubble.setBackgroundDrawable(drawable);
            } else {
                bubble.setBackground(drawable);
            }
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bubble.setVisibility(View.GONE);
                }
            });
        }
        // Any touch on the list hides the bubble; returning false leaves the touch to RecyclerView
        // for scrolling and dragging.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                bubble.setVisibility(View.GONE);
                return false;
            }
        });
        // Same condition as in onResume; setting the flag here means the onResume that follows
        // does not register a second time.
        RMRUser user = mRMRDbHelper.getActiveUser(getActivity().getContentResolver());
        if (!downloadBroadcastRegistered && !RMRUtils.valueInString(user.getCohortIds(), "68")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(receiver, new IntentFilter("com.quamevio.quamevio.DOWNLOAD_PROGRESS"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, new IntentFilter("com.quamevio.quamevio.DOWNLOAD_PROGRESS"));
            }
            downloadBroadcastRegistered = true;
        }
        // Records a "View MyMixes" event with both Flurry and Mixpanel each time the view is
        // created.
        FlurryAgent.logEvent("View MyMixes");
        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track("View MyMixes");
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a manual drag through the helper attached in onViewCreated, so this must not be
        // called before that view exists.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
