/*
 * Shows the user's saved mixes from QuameVioDb in a stored custom order, and lets rows be dragged
 * to reorder them or swiped away to remove them. queryUserMixes loads the mixes, and
 * applyCustomSort orders them by a comma-separated id list kept in RMRPreferences. onItemMove
 * swaps rows and writes the new order back to that same preference. onItemDismiss sends the
 * removal through PostRemoveUserMixTask and drops the row only after the task succeeds, reporting
 * either outcome to the OnMixRemovedListener, which must be set before any swipe. Rows for mixes
 * listed as downloading show a progress container with a cancel button that sends a cancel intent
 * to DownloadService.
 */
package com.quamevio.quamevio.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.adapters.holders.MixViewHolder;
import com.quamevio.quamevio.interfaces.ItemTouchHelperAdapter;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.interfaces.OnMixRemovedListener;
import com.quamevio.quamevio.interfaces.OnStartDragListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.DownloadService;
import com.quamevio.quamevio.tasks.PostRemoveUserMixTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class FavoritesListAdapter extends RecyclerView.Adapter<MixViewHolder> implements ItemTouchHelperAdapter {
    // Sorting
    final private OnStartDragListener mDragStartListener;
    /**
     * Highest position animated so far. It starts at -1, so the first bind at position 0 fades in.
     */
    private int lastPosition = -1;
    final private Context context;
    // Listener declarations
    private OnItemClickListener mClickListener;
    private ArrayList<RMRMix> mMixes;
    private OnMixRemovedListener mRemoveListener;
    Typeface typefaceSemiBold, typefaceRegular;

    public FavoritesListAdapter(Context context, OnStartDragListener dragLoadListener) {
        this.context = context;
        mDragStartListener = dragLoadListener;
        // Loads and sorts the mixes at once, so getItemCount has a list from the start.
        queryUserMixes(context);
        // Load fonts
        typefaceSemiBold = FontLoader.getTypeFace(context, "SourceSansPro-Semibold");
        typefaceRegular = FontLoader.getTypeFace(context, "SourceSansPro-Regular");
    }

    private void applyCustomSort(Context context) {
        String[] ids = RMRPreferences.getUserCustomSort(context).split("\\s*,\\s*");
        List<String> list = Arrays.asList(ids);
        // Stored sort has fewer entries than mixes, rebuild it
        if (list.size() < mMixes.size()) {
            // Create new sort string
            List<Integer> ids2 = new ArrayList<>(mMixes.size());
            // The rebuilt order is the current database order. mMixes is not reordered in this
            // branch, so the rows stay in the order they were loaded.
            for (RMRMix mix : mMixes) {
                ids2.add(mix.getMixId());
            }
            // Save new sort string
            RMRPreferences.setUserCustomSort(context, TextUtils.join(",", ids2));
        } else {
            // Apply custom sort, using a map
            Map<Integer, RMRMix> map = new TreeMap<>();
            // Mixes whose id is missing from the stored list get keys after the last stored index,
            // in their loaded order, and the TreeMap returns the mixes sorted by key. Example:
            // stored "7,3,9" with mixes 3, 5, 7 gives keys 1, 3 and 0, so the result is 7, 3, 5.
            int next = list.size();
            for (RMRMix mix : mMixes) {
                int index = list.indexOf(String.valueOf(mix.getMixId()));
                map.put(index < 0 ? next++ : index, mix);
            }
            // Use the sorted map to create a list
            mMixes = new ArrayList<>(map.values());
        }
    }

    @NonNull
    @Override
    public MixViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mix_item_row, viewGroup, false);
        return new MixViewHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final MixViewHolder holder, int i) {
        final RMRMix mix = mMixes.get(i);

        // Mix Arrow
        holder.arrowView.setVisibility(View.VISIBLE);

        // Mix Title
        holder.textTitle.setText(mix.getMixTitle());
        holder.textTitle.setTypeface(typefaceSemiBold);

        // Mix BPM
        holder.mixBpm.setText(mix.getMixBpm() + " BPM");
        holder.mixBpm.setTypeface(typefaceSemiBold);


        // Explicit Sticker
        holder.explicit.setVisibility(mix.isMixExplicitLyrics() ? View.VISIBLE : View.GONE);

        // Mix Tags
        Set<String> tags = QuameVioDb.getInstance().getMixTagText(context.getContentResolver(), mix.getMixId());
        holder.mixTags.setTypeface(typefaceSemiBold);
        holder.mixTags.setText(TextUtils.join(", ", tags));

        // Ratings
        holder.mixRatings.setTypeface(typefaceSemiBold);
        RMRUtils.renderRatingStars(mix, holder.mixRatings, holder.ratingsStar1, holder.ratingsStar2, holder.ratingsStar3, holder.ratingsStar4, holder.ratingsStar5);

        // Mix Image
        Picasso.with(context).load(mix.getMixArt()).into(holder.mixImage);

        // Drag listeners
        holder.arrowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press on the arrow starts a drag through the OnStartDragListener.
                // Returning false leaves the event unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        // Cancel Button
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = RMRUtils.buildDialog(context, "Mix Preparation in Progress", "The preparation is in progress. Are you sure you want to cancel it?");
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The cancel request goes to DownloadService with the mix attached
                                // as an extra. On API 26 and later it is started with
                                // startForegroundService, which requires the service to enter the
                                // foreground promptly.
                                Intent intent = new Intent(context, DownloadService.class);
                                intent.setAction("com.quamevio.quamevio.CANCEL_DOWNLOAD");
                                intent.putExtra("mix", mix);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(intent);
                                } else {
                                    context.startService(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            }
        });

        // Downloaded Mix Indicator
        holder.downloadedIndicator.setVisibility(View.GONE);


        // Download Progress
        if (RMRUtils.valueInString(RMRPreferences.getDownloadingMixes(context), String.valueOf(mix.getMixId()))) {
            holder.downloadContainer.setVisibility(View.VISIBLE);
        } else {
            holder.downloadContainer.setVisibility(View.GONE);
            setAnimation(holder.container, i);
        }
    }

    /**
     * Each position fades in at most once over the adapter's life. Positions at or below
     * lastPosition, such as rows seen again when scrolling back up, are bound without animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mMixes.size();
    }

    public RMRMix getItem(int i) {
        // Positions outside the list return null instead of throwing.
        if (i > -1 && i < mMixes.size()) {
            return mMixes.get(i);
        }
        return null;
    }

    public ArrayList<RMRMix> getItems() {
        // Returns the adapter's own list rather than a copy, so changes a caller makes affect what
        // is shown.
        return mMixes == null ? new ArrayList<RMRMix>() : mMixes;
    }

    public int indexOf(RMRMix mix) {
        return mMixes.indexOf(mix);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Rewriting the whole id list after each swap keeps the stored order equal to the order on
        // screen. The LinkedHashSet keeps list order and drops any repeated id.
        Collections.swap(mMixes, fromPosition, toPosition);
        // Create new sort string
        Set<String> mixIds = new LinkedHashSet<>(mMixes.size());
        for (RMRMix mix : mMixes) {
            mixIds.add(String.valueOf(mix.getMixId()));
        }
        // Save new sort string
        RMRPreferences.setUserCustomSort(context, TextUtils.join(",", mixIds));

        notifyItemMoved(fromPosition, toPosition);

        return false;
    }

    @Override
    public void onItemDismiss(final int position) {
        // The mix object is captured instead of the position because rows may move before the task
        // finishes. Its index is looked up again on success.
        final RMRMix mixToRemove = mMixes.get(position);
        new PostRemoveUserMixTask(context, new TaskListener<String>() {
            @Override
            public void onTaskSuccess(String string) throws IOException, JSONException {
                // Notify user about successful removal
                int current = mMixes.indexOf(mixToRemove);
                // The listener is told of the removal even if the mix is no longer in the list. In
                // that case current is -1 and nothing is removed.
                mRemoveListener.onMixRemoved(current, mixToRemove);
                // Remove mix from adapter
                if (current > -1) {
                    mMixes.remove(current);
                    notifyItemRemoved(current);
                }
            }

            // On failure or cancellation the adapter's data is left untouched.
            @Override
            public void onTaskFailure(Exception exception) {
                // Notify user about unsuccessful removal
                mRemoveListener.onRemoveError();
            }

            @Override
            public void onTaskCancelled() {
                // Notify user about unsuccessful removal
                mRemoveListener.onRemoveError();
            }
        }, mixToRemove).execute();
    }

    public void setOnClickListener(OnItemClickListener onClickListener) {
        this.mClickListener = onClickListener;
    }

    public void setOnMixRemovedListener(OnMixRemovedListener onMixRemovedListener) {
        this.mRemoveListener = onMixRemovedListener;
    }

    public void queryUserMixes(Context context) {
        // Each call replaces the list with a fresh database read, applies the stored order again,
        // and redraws every row.
        mMixes = QuameVioDb.getInstance().getMyMixes(context.getContentResolver());
        applyCustomSort(context);
        notifyDataSetChanged();
    }
}
