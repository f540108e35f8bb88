/*
 * Fills a track row with a two-digit track number, the artist in the regular face and the title in
 * the semibold face. The three text views are found on first use and then cached.
 */
package com.quamevio.quamevio.adapters.wrappers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMixTrack;
import com.quamevio.quamevio.utils.FontLoader;

/**
 * Wrapper for the tracks of a mix.
 * 
 * @see Wrapper
 */
public class RMRMixTrackWrapper extends Wrapper<RMRMixTrack> {

	private TextView trackNumber;
	private TextView trackTitle;
	private TextView trackArtist;

	public RMRMixTrackWrapper(Context context, View row) {
		// The context field comes from Wrapper and is set by this super call; populateFrom reads
		// it to load the fonts.
		super(context, row);
	}

	@Override
	public void populateFrom(RMRMixTrack object) {

		Typeface light = FontLoader.getTypeFace(context,
				"SourceSansPro-Regular");
		Typeface semibold = FontLoader.getTypeFace(context,
				"SourceSansPro-Semibold");

		getTrackNumber().setTypeface(semibold);
		int trackIndex = object.getTrackIndex();
		// A track index of 0 is shown as track 1.
		if (trackIndex == 0) {
			trackIndex = 1;
		}
		// Single digits get a leading zero, so index 7 becomes "07." and index 12 becomes "12.".
		String text = ((trackIndex < 10) ? "0" : "") + trackIndex + ".";
		getTrackNumber().setText(text);

		getTrackArtist().setTypeface(light);
		getTrackArtist().setText(object.getTrackArtist());

		getTrackTitle().setTypeface(semibold);
		getTrackTitle().setText(object.getTrackTitle());
	}

	public TextView getTrackNumber() {
		if (trackNumber == null) {
			trackNumber = (TextView) row.findViewById(R.id.track_number);
		}
		return trackNumber;
	}

	public TextView getTrackTitle() {
		if (trackTitle == null) {
			trackTitle = (TextView) row.findViewById(R.id.track_title);
		}
		return trackTitle;
	}

	public TextView getTrackArtist() {
		if (trackArtist == null) {
			trackArtist = (TextView) row.findViewById(R.id.track_artist);
		}
		return trackArtist;
	}
}
