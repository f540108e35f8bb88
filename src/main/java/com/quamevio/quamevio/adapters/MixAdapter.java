/*
 * Binds mixes from a database Cursor to the shared mix row layout through
 * CursorRecyclerViewAdapter, which passes a Cursor to onBindViewHolder. Each bind builds an RMRMix
 * from that cursor and fills in the upper-cased title, tags from QuameVioDb, BPM, rating stars,
 * the explicit and downloaded markers, and the cover art. It also hides the drag arrow and the
 * download progress. A row fades in the first time a position beyond every earlier one is bound.
 * setOnClickListener must be called before rows are created for taps to reach the listener.
 */
package com.quamevio.quamevio.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.adapters.holders.MixViewHolder;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.squareup.picasso.Picasso;

import java.util.Set;

/**
 * MixAdapter
 * Adapter used to bind a cursor of mixes to mix rows
 */
@SuppressWarnings("ConstantConditions")
public class MixAdapter extends CursorRecyclerViewAdapter<MixViewHolder> {
    // Listener declarations
    private QuameVioDb mRMRDbHelper;
    private OnItemClickListener mClickListener;
    /**
     * Starts at -1, so the first bind at position 0 animates.
     */
    private int lastPosition = -1;
    private Context context;
    private final Typeface sansSemiBold;

    public MixAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.mRMRDbHelper = QuameVioDb.getInstance();
        this.context = context;
        this.sansSemiBold = FontLoader.getTypeFace(context, "SourceSansPro-Semibold");
    }

    /**
     * Moves the adapter's cursor to the position and builds a new RMRMix from it, so each call
     * returns a fresh object. The cursor is left at that position afterwards.
     */
    public RMRMix getItem(int position) {
        Cursor cur = getCursor();
        cur.moveToPosition(position);
        return new RMRMix(cur);
    }

    @Override
    public void onBindViewHolder(final MixViewHolder mixViewHolder, final Cursor cursor) {
        final RMRMix mix = new RMRMix(cursor);

        // Mix Arrow
        mixViewHolder.arrowView.setVisibility(View.GONE);

        // Mix Title
        mixViewHolder.textTitle.setTypeface(sansSemiBold);
        // Upper-casing uses the default locale.
        mixViewHolder.textTitle.setText(mix.getMixTitle().toUpperCase());

        mixViewHolder.mixTags.setTypeface(sansSemiBold);

        Set<String> tags = mRMRDbHelper.getMixTagText(context.getContentResolver(), mix.getMixId());
        mixViewHolder.mixTags.setText(TextUtils.join(", ", tags));
        mixViewHolder.mixTags.setVisibility(View.VISIBLE);


        // Show explicit lyrics icon if necessary
        if (mix.isMixExplicitLyrics()) {
            // INVISIBLE rather than GONE keeps the icon's space in the row when the lyrics are not
            // explicit.
            mixViewHolder.explicit.setVisibility(View.VISIBLE);
        } else {
            mixViewHolder.explicit.setVisibility(View.INVISIBLE);
        }

        // Mix BPM.
        mixViewHolder.mixBpm.setTypeface(sansSemiBold);
        mixViewHolder.mixBpm.setText(mix.getMixBpm() + " BPM");

        // Mix Ratings
        mixViewHolder.mixRatings.setTypeface(sansSemiBold);
        RMRUtils.renderRatingStars(mix, mixViewHolder.mixRatings, mixViewHolder.ratingsStar1, mixViewHolder.ratingsStar2, mixViewHolder.ratingsStar3, mixViewHolder.ratingsStar4, mixViewHolder.ratingsStar5);

        // Downloaded Mix Indicator
        mixViewHolder.downloadedIndicator.setVisibility(RMRUtils.userDownloadedMix(context, mix) ? View.VISIBLE : View.GONE);

        // Set mix cover art via Picasso
        mixViewHolder.mixImage.setBackgroundResource(R.color.translucent_gray);
        // The gray background stays behind the image while Picasso loads the cover art.
        Picasso.with(context).load(mix.getMixArt()).into(mixViewHolder.mixImage);

        // Download Progress
        mixViewHolder.downloadContainer.setVisibility(View.GONE);

        // The cursor's own position is used as the row position for the fade-in check.
        setAnimation(mixViewHolder.container, cursor.getPosition());
    }

    /**
     * A position animates only if it is beyond every position animated before, so rows bound again
     * when scrolling back up do not fade.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void setOnClickListener(OnItemClickListener onClickListener) {
        this.mClickListener = onClickListener;
    }

    @NonNull
    @Override
    public MixViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mix_item_row, viewGroup, false);
        // The click listener is passed in when the holder is created, so holders created before
        // setOnClickListener keep whatever value was set at that time.
        return new MixViewHolder(view, mClickListener);
    }
}
