/*
 * Shows a mix's comments in a RecyclerView, one mixdetails_comments row per RMRMixComment, filled
 * with the user name and comment text. The adapter holds the list by reference, and setData swaps
 * in a new one and has every row rebound.
 */
package com.quamevio.quamevio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMixComment;

import java.util.List;

public class MixCommentAdapter extends RecyclerView.Adapter<MixCommentAdapter.CommentViewHolder> {
    private List<RMRMixComment> comments;

    /**
     * Goes through setData so that construction and later updates share one path.
     */
    public MixCommentAdapter(List<RMRMixComment> comments) {
        setData(comments);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewParent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewParent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.mixdetails_comments, viewParent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder viewHolder, int position) {
        RMRMixComment mixComment = comments.get(position);
        viewHolder.user.setText(mixComment.getUserName());
        viewHolder.comment.setText(mixComment.getCommentText());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return comments.size();
    }

    public void setData(List<RMRMixComment> comments) {
        // Kept by reference, so any later change to the caller's list shows only after another
        // notify.
        this.comments = comments;
        this.notifyDataSetChanged();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView user, comment;

        public CommentViewHolder(View itemView) {
            super(itemView);
            user = (TextView) itemView.findViewById(R.id.comment_user);
            comment = (TextView) itemView.findViewById(R.id.comment_text);
        }
    }
}
