/*
 * Shows a mix's tracks in a RecyclerView, one row_track row per RMRMixTrack, with a two-digit
 * number, the title and the artist. tracks starts null, so setData must be called before the
 * RecyclerView asks for the count or binds rows.
 */
package com.quamevio.quamevio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMixTrack;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

	/**
	 * Each adapter keeps the inflater from the context it was constructed with.
	 */
	private LayoutInflater inflater = null;
	private ArrayList<RMRMixTrack> tracks;

	public TrackAdapter(Context context) {
		// This inflater, taken from the constructor's context, is used for every row created.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textTitle;
		public TextView textNumber;
		public TextView textArtist;
		public ViewHolder(View v) {
			super(v);
			textNumber = (TextView) v.findViewById(R.id.track_number);
			textTitle = (TextView) v.findViewById(R.id.track_title);
			textArtist = (TextView) v.findViewById(R.id.track_artist);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.row_track, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		RMRMixTrack track = tracks.get(position);
		// The number is 1-based and zero-padded: position 0 gives "01." and position 11 gives
		// "12.". Position 99 and beyond give three digits, such as "100.".
		String trackNumber = String.format("%02d.", position+1);
		// A space is put before each "(", so "Song(Remix)" becomes "Song (Remix)" and an existing
		// space becomes two. Only the artist is trimmed, which removes the space added when the
		// artist starts with "(".
		viewHolder.textTitle.setText(track.getTrackTitle().replace("(", " ("));
		viewHolder.textArtist.setText(track.getTrackArtist().replace("(", " (").trim());
		viewHolder.textNumber.setText(trackNumber);
	}

	@Override
	public int getItemCount() {
		return tracks.size();
	}

	public void setData(ArrayList<RMRMixTrack> tracks) {
		// Replaces the list by reference and rebinds every row.
		this.tracks = tracks;
		notifyDataSetChanged();
	}

}
