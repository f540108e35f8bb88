/*
 * Caches the child views of one mix row so an adapter can bind data to them without looking them
 * up again. A tap anywhere on the row goes to the supplied OnItemClickListener together with the
 * row's adapter position. Through ItemTouchHelperViewHolder it turns the row light gray when a
 * drag or swipe selects it, and back to white when that gesture is released.
 */
package com.quamevio.quamevio.adapters.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.ItemTouchHelperViewHolder;
import com.quamevio.quamevio.interfaces.OnItemClickListener;

public class MixViewHolder extends RecyclerView.ViewHolder
        implements ItemTouchHelperViewHolder, View.OnClickListener {

    /**
     * Public and final so the binding adapter can read them directly; each one is found once in
     * the constructor and is null if the row layout lacks that id.
     */
    public final TextView textTitle;
    public final View container;
    public final ImageView arrowView;
    public final ImageView mixImage;
    public final TextView mixBpm;
    public final TextView mixRatings;
    public final TextView mixTags;
    public final ImageView downloadedIndicator;
    public final ImageView ratingsStar1, ratingsStar2, ratingsStar3, ratingsStar4, ratingsStar5;
    public final ImageView explicit;
    public final RelativeLayout downloadContainer;
    public final ImageView cancelButton;
    private final OnItemClickListener clickListener;

    /**
     * clickListener must be non-null, because onClick calls it without a check and a null listener
     * would throw on the first tap.
     */
    public MixViewHolder(View itemView, OnItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.container = itemView.findViewById(R.id.container);
        this.textTitle = (TextView) itemView.findViewById(R.id.mix_name);
        this.arrowView = (ImageView) itemView.findViewById(R.id.arrow);
        this.mixImage = (ImageView) itemView.findViewById(R.id.mix_image);
        this.mixBpm = (TextView) itemView.findViewById(R.id.mix_bpm);
        this.mixRatings = (TextView) itemView.findViewById(R.id.mix_rating);
        this.mixTags = (TextView) itemView.findViewById(R.id.mix_tags);
        this.downloadedIndicator = (ImageView) itemView.findViewById(R.id.mix_status);
        this.ratingsStar1 = (ImageView) itemView.findViewById(R.id.ratings_image1);
        this.ratingsStar2 = (ImageView) itemView.findViewById(R.id.ratings_image2);
        this.ratingsStar3 = (ImageView) itemView.findViewById(R.id.ratings_image3);
        this.ratingsStar4 = (ImageView) itemView.findViewById(R.id.ratings_image4);
        this.ratingsStar5 = (ImageView) itemView.findViewById(R.id.ratings_image5);
        this.explicit = (ImageView) itemView.findViewById(R.id.explicit);
        this.downloadContainer = (RelativeLayout) itemView.findViewById(R.id.download_container);
        this.cancelButton = (ImageView) itemView.findViewById(R.id.btn_cancel_download);

        // The listener sits on the whole row, so taps on child views that have no click handler of
        // their own end up in onClick here.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition reflects the adapter's current data and can be
        // RecyclerView.NO_POSITION (-1) just after the item is removed or while a layout is
        // pending; the value is passed on unchanged.
        clickListener.onItemClick(view, getAdapterPosition());
    }
}
