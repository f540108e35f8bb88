/*
 * Shows one mix's artwork, loaded from the database by id, preferring the high-resolution image
 * and falling back to the standard one. newInstance must run on the instance before its view is
 * created, or no image loads.
 */
package com.quamevio.quamevio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.QuameVioDb;
import com.squareup.picasso.Picasso;

public class QueuedMixFragment extends Fragment {
	private QuameVioDb mRMRDbHelper;
	private RMRMix rmrMix;

	private Context context;

	public QueuedMixFragment() {
		super();
		mRMRDbHelper = QuameVioDb.getInstance();
	}

	/**
	 * Sets the context and mix on this existing object and returns it; they live only in fields,
	 * not in the arguments bundle.
	 */
	public QueuedMixFragment newInstance(Context context, int mixId) {
		this.context = context;
		rmrMix = mRMRDbHelper.getMix(context.getContentResolver(),
				mixId);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_queued_mix,
				container, false);

		if (context != null) {
			ImageView image = (ImageView) rootView.findViewById(R.id.image);
			image.setBackgroundResource(R.color.light_gray);

			// If both art strings are empty, only the gray background stays and the mix id and
			// title are logged.
			if (rmrMix != null) {
				if (!rmrMix.getMixArtHiRes().equals("")) {
					Picasso.with(context).load(rmrMix.getMixArtHiRes())
							.into(image);
				} else if (!rmrMix.getMixArt().equals("")) {
					Picasso.with(context).load(rmrMix.getMixArt()).into(image);
				} else {
					Log.e("Picasso",
							"Image was empty for mix: (" + rmrMix.getMixId()
									+ ") " + rmrMix.getMixTitle());
				}
			}
		}

		return rootView;
	}

	public RMRMix getCurrentMix() {
		if (rmrMix == null)
			return new RMRMix();
		else
			return rmrMix;
	}

	public String getMixTitle() {
		// Returns null when no mix was loaded, not the title of the empty placeholder that
		// getCurrentMix would give.
		return (rmrMix == null) ? null : getCurrentMix().getMixTitle();
	}
}
