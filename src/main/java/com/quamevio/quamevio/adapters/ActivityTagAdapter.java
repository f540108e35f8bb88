/*
 * Lists RMRActivityTag entries as cards that show each tag's text and image, and forwards row taps
 * to an OnItemClickListener along with the row's adapter position. The listener is given to each
 * holder when the holder is created, so it must be set with setOnClickListener before rows are
 * created.
 */
package com.quamevio.quamevio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.models.RMRActivityTag;

import java.util.List;

public class ActivityTagAdapter extends RecyclerView.Adapter<ActivityTagAdapter.TagHolder> {
    private List<RMRActivityTag> activityTags;
    // Listener declarations
    private OnItemClickListener mClickListener;

    public ActivityTagAdapter(List<RMRActivityTag> activityTags) {
        // Goes through setData, so the first list is stored and refreshed the same way as later
        // updates.
        setData(activityTags);
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_tag, viewGroup, false);
        // Passes the listener as it stands now; holders created before setOnClickListener keep the
        // older value.
        return new TagHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder viewHolder, int position) {
        RMRActivityTag activityTag = activityTags.get(position);
        viewHolder.textActivity.setText(activityTag.getTag());
        viewHolder.imageActivity.setImageDrawable(activityTag.getImage());
    }

    @Override
    public int getItemCount() {
        // activityTags is read directly, so a null list cannot be passed to the constructor or to
        // setData.
        return activityTags.size();
    }

    public void setData(List<RMRActivityTag> activityTags) {
        // The list is kept by reference, so later changes the caller makes to it appear only after
        // another notify.
        this.activityTags = activityTags;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnItemClickListener onClickListener) {
        this.mClickListener = onClickListener;
    }

    class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textActivity;
        private ImageView imageActivity;
        private OnItemClickListener clickListener;

        public TagHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            textActivity = itemView.findViewById(R.id.text_activity);
            imageActivity = itemView.findViewById(R.id.image_activity);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return -1 while the data is changing, and that value is
            // passed to the listener unchanged.
            clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
