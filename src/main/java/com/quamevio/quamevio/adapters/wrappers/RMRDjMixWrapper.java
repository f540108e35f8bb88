/*
 * Fills a DJ mix tile with the mix title in the semibold face and the mix artwork loaded by
 * Picasso. The image and title views are found on first use and then cached.
 */
package com.quamevio.quamevio.adapters.wrappers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.utils.FontLoader;
import com.squareup.picasso.Picasso;

public class RMRDjMixWrapper extends Wrapper<RMRMix> {

	private Context context;

	private ImageView mixImage;
	private TextView mixTitle;

	public RMRDjMixWrapper(Context context, View row) {
		super(context, row);
		this.context = context;
	}

	@Override
	public void populateFrom(RMRMix object) {
		Typeface semibold = FontLoader.getTypeFace(context,
				"SourceSansPro-Semibold");

		getMixTitle().setTypeface(semibold);
		getMixTitle().setText(object.getMixTitle());

		// The gray background shows behind the image view while Picasso fetches the artwork, and
		// stays visible where the art does not cover the view.
		getMixImage().setBackgroundResource(R.color.translucent_gray);

		Picasso.with(context).load(object.getMixArt()).into(getMixImage());
	}

	public ImageView getMixImage() {
		if (mixImage == null) {
			mixImage = (ImageView) row.findViewById(R.id.image);
		}
		return mixImage;
	}

	public TextView getMixTitle() {
		if (mixTitle == null) {
			mixTitle = (TextView) row.findViewById(R.id.mix_title);
		}
		return mixTitle;
	}
}
