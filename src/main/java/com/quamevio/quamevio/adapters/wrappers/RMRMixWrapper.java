/*
 * Fills a mix list row from an RMRMix: upper-cased title and genres, DJ, explicit flag, length,
 * tempo, star rating and artwork, plus a status area and premium styling worked out from stored
 * preferences. For an owned mix the status reads DOWNLOADED if its id is in the downloaded-mixes
 * preference. If its id is in the comma-separated downloading-mixes preference, the progress bar,
 * percentage and shadow show instead; otherwise the status reads STREAMING. Unowned mixes hide the
 * status. Progress views are tagged with strings built from the mix id, and every view is found
 * once and cached.
 */
package com.quamevio.quamevio.adapters.wrappers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.squareup.picasso.Picasso;

/**
 * RMR Mix Wrapper for mix list rows.
 * 
 * @see Wrapper
 */
public class RMRMixWrapper extends Wrapper<RMRMix> {

	private Context context;
	private ImageView mixIsPremium;
	/**
	 * Row background, set to light gray for owned premium mixes when the user is not premium and
	 * to white otherwise.
	 */
	private RelativeLayout container;

	private ImageView mixImage;
	private View mixImageShadow; // Used with premiums
	private TextView mixName;
	private TextView mixGenres;
	private TextView mixDj;
	private ImageView explicitFlag;
	private TextView mixLength;
	private TextView mixBpm;
	private TextView mixRating;
	private ImageView ratingsImage1;
	private ImageView ratingsImage2;
	private ImageView ratingsImage3;
	private ImageView ratingsImage4;
	private ImageView ratingsImage5;
	private TextView mixStatus;
	private View premiumShadow;
	/**
	 * Visible only while the mix is downloading.
	 */
	private View downloadShadow;
	private ProgressBar mixDownloadBar;
	private TextView progressPercentage;

	public RMRMixWrapper(Context context, View row) {
		super(context, row);
		this.context = context;
	}

	@Override
	public void populateFrom(RMRMix object) {
		Typeface semibold = FontLoader.getTypeFace(context,
				"SourceSansPro-Semibold");
		Typeface light = FontLoader.getTypeFace(context,
				"SourceSansPro-Regular");

		getMixName().setTypeface(semibold);
		getMixName().setText(object.getMixTitle().toUpperCase());

		// Mix Genres
		String mixGenreString = object.getMixGenres();
		// Genre text arrives with HTML-escaped ampersands. After upper-casing, "&amp;" reads
		// "&AMP;", so the replacements match that form. Commas gain a following space, so
		// "rock,r&amp;b" becomes "ROCK, R&B".
		mixGenreString = mixGenreString.toUpperCase();
		mixGenreString = mixGenreString.replace("R&AMP;B", "R&B");
		mixGenreString = mixGenreString.replace("DRUM&AMP;BASS", "DRUM&BASS");
		mixGenreString = mixGenreString.replace(",", ", ");

		getMixGenres().setTypeface(semibold);
		getMixGenres().setText(mixGenreString);

		getMixDj().setTypeface(semibold);
		getMixDj().setText(object.getMixDjName());

		// INVISIBLE rather than GONE keeps the flag's space, so neighbouring views do not shift
		// from row to row.
		if (object.isMixExplicitLyrics())
			getExplicitFlag().setVisibility(View.VISIBLE);
		else
			getExplicitFlag().setVisibility(View.INVISIBLE);

		getMixLength().setTypeface(semibold);
		// The length value is appended as it is, so 45 shows as "45 min".
		getMixLength().setText(object.getMixLength() + " min");

		getMixBpm().setTypeface(semibold);
		// The tempo is a string that is upper-cased before the lower-case " bpm" suffix is added,
		// so "120-128" shows as "120-128 bpm".
		getMixBpm().setText(object.getMixBpm().toUpperCase() + " bpm");

		// Each download view gets a tag made from the mix id plus a different number of trailing
		// zeros. For mix 42 the bar gets "42", the percentage "4200", the shadow "42000" and the
		// status "420000". A lookup by tag must build the same strings to find these views.
		getMixDownloadBar().setTag("" + object.getMixId());
		getMixStatus().setTag(object.getMixId() + "0000");
		getProgressPercentage().setTag(object.getMixId() + "00");
		getDownloadShadow().setTag(object.getMixId() + "000");

		// RMRUtils fills the rating text and the five star images from the mix; only the rating's
		// typeface is set here.
		RMRUtils.renderRatingStars(object, getMixRating(), getRatingsImage1(),
				getRatingsImage2(), getRatingsImage3(), getRatingsImage4(),
				getRatingsImage5());
		getMixRating().setTypeface(semibold);

		// Owned mixes show whether they are downloaded, downloading or
		// streaming.
		if (RMRUtils.userOwnsMix(context, object.getMixId())) {
			// The id is checked against the downloaded-mixes preference first, so a mix found
			// there reads DOWNLOADED even if it is also listed as downloading.
			if (RMRUtils.valueInString(
					RMRPreferences.getDownloadedMixes(context),
					String.valueOf(object.getMixId()))) {
				getMixStatus().setTypeface(semibold);
				getMixStatus().setText("DOWNLOADED");
				getMixStatus().setTextColor(
						context.getResources().getColor(R.color.dark_orange));
				getMixStatus().setVisibility(View.VISIBLE);

				getMixDownloadBar().setVisibility(View.INVISIBLE);
				getProgressPercentage().setVisibility(View.INVISIBLE);
				getDownloadShadow().setVisibility(View.INVISIBLE);
			} else {
				boolean mixDownloading = false;
				// Splits on commas along with any surrounding whitespace, so "12, 42 ,7" yields
				// 12, 42 and 7. The id must equal an entry exactly, so 4 does not match 42.
				String[] stringSet = RMRPreferences
						.getDownloadingMixes(context).split("\\s*,\\s*");

				for (String set : stringSet) {
					if (set.equals("" + object.getMixId())) {
						mixDownloading = true;
					}
				}
				if (!mixDownloading) {
					getMixStatus().setText("STREAMING");
					getMixStatus().setTextColor(Color.parseColor("#939598"));
					getMixStatus().setVisibility(View.VISIBLE);

					getMixDownloadBar().setVisibility(View.INVISIBLE);
					getProgressPercentage().setVisibility(View.INVISIBLE);
					getDownloadShadow().setVisibility(View.INVISIBLE);
				} else {
					getMixStatus().setText("DOWNLOADING");
					getMixStatus().setTextColor(Color.parseColor("#939598"));
					// While the mix is downloading, the status text is set but hidden, and the bar
					// and percentage take its place.
					getMixStatus().setVisibility(View.INVISIBLE);

					getMixDownloadBar().setVisibility(View.VISIBLE);
					getProgressPercentage().setVisibility(View.VISIBLE);
					getDownloadShadow().setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Unowned mixes hide the status with GONE, which releases its space, while the
			// progress views stay INVISIBLE. Like the other three branches, this one sets all four
			// views, so a recycled row keeps no earlier mix's download state.
			getMixStatus().setVisibility(View.GONE);

			getMixDownloadBar().setVisibility(View.INVISIBLE);
			getProgressPercentage().setVisibility(View.INVISIBLE);
			getDownloadShadow().setVisibility(View.INVISIBLE);
		}

		// Premium mixes show the premium badge when a premium length is set.
		// Owned premium mixes are grayed out for users who are not premium.

		if (RMRUtils.mixIsPremium(context, object)) {
			// A premium length of 0 hides the badge even on a premium mix.
			if (RMRUtils.getPremiumLength(context) != 0) {
				getMixIsPremium().setVisibility(View.VISIBLE);
			} else {
				getMixIsPremium().setVisibility(View.INVISIBLE);
			}

			if (!RMRUtils.userIsPremium(context)
					&& RMRUtils.userOwnsMix(context, object.getMixId())) {
				getPremiumShadow().setVisibility(View.VISIBLE);
				getMixImageShadow().setVisibility(View.VISIBLE);
				getContainer().setBackgroundColor(
						context.getResources().getColor(R.color.light_gray));
			} else {
				getPremiumShadow().setVisibility(View.GONE);
				getMixImageShadow().setVisibility(View.GONE);
				getContainer().setBackgroundColor(
						context.getResources().getColor(R.color.white));
			}
		} else {
			// Non-premium mixes reset the badge, both shadows and the background to the plain
			// state, since the row may last have shown a premium mix.
			getMixIsPremium().setVisibility(View.INVISIBLE);
			getPremiumShadow().setVisibility(View.GONE);
			getMixImageShadow().setVisibility(View.GONE);
			getContainer().setBackgroundColor(
					context.getResources().getColor(R.color.white));
		}

		// The gray placeholder shows behind the artwork while Picasso loads into the recycled
		// image view. A new into call on the same view replaces any earlier request for it.
		getMixImage().setBackgroundResource(R.color.translucent_gray);

		Picasso.with(context).load(object.getMixArt()).into(getMixImage());

		getProgressPercentage().setTypeface(light);
	}

	/**
	 * Each getter finds its view in the row on the first call and caches it. The wrapper is tied
	 * to one row for its whole life, so the cache stays valid.
	 */
	public TextView getMixName() {
		if (mixName == null) {
			mixName = (TextView) row.findViewById(R.id.mix_name);
		}
		return mixName;
	}

	public TextView getMixGenres() {
		if (mixGenres == null) {
			mixGenres = (TextView) row.findViewById(R.id.mix_genres);
		}
		return mixGenres;
	}

	public TextView getMixDj() {
		if (mixDj == null) {
			mixDj = (TextView) row.findViewById(R.id.mix_dj);
		}
		return mixDj;
	}

	public ImageView getExplicitFlag() {
		if (explicitFlag == null) {
			explicitFlag = (ImageView) row.findViewById(R.id.explicit);
		}
		return explicitFlag;
	}

	public TextView getMixLength() {
		if (mixLength == null) {
			mixLength = (TextView) row.findViewById(R.id.mix_length);
		}
		return mixLength;
	}

	public TextView getMixBpm() {
		if (mixBpm == null) {
			mixBpm = (TextView) row.findViewById(R.id.mix_bpm);
		}
		return mixBpm;
	}

	public ImageView getRatingsImage1() {
		if (ratingsImage1 == null) {
			ratingsImage1 = (ImageView) row.findViewById(R.id.ratings_image1);
		}
		return ratingsImage1;
	}

	public ImageView getRatingsImage2() {
		if (ratingsImage2 == null) {
			ratingsImage2 = (ImageView) row.findViewById(R.id.ratings_image2);
		}
		return ratingsImage2;
	}

	public ImageView getRatingsImage3() {
		if (ratingsImage3 == null) {
			ratingsImage3 = (ImageView) row.findViewById(R.id.ratings_image3);
		}
		return ratingsImage3;
	}

	public ImageView getRatingsImage4() {
		if (ratingsImage4 == null) {
			ratingsImage4 = (ImageView) row.findViewById(R.id.ratings_image4);
		}
		return ratingsImage4;
	}

	public ImageView getRatingsImage5() {
		if (ratingsImage5 == null) {
			ratingsImage5 = (ImageView) row.findViewById(R.id.ratings_image5);
		}
		return ratingsImage5;
	}

	public TextView getMixRating() {
		if (mixRating == null) {
			mixRating = (TextView) row.findViewById(R.id.mix_rating);
		}
		return mixRating;
	}

	public TextView getMixStatus() {
		if (mixStatus == null) {
			mixStatus = (TextView) row.findViewById(R.id.mix_status);
		}
		return mixStatus;
	}

	public View getPremiumShadow() {
		if (premiumShadow == null) {
			premiumShadow = (View) row.findViewById(R.id.premium_shadow);
		}
		return premiumShadow;
	}

	public ImageView getMixImage() {
		if (mixImage == null) {
			mixImage = (ImageView) row.findViewById(R.id.mix_image);
		}
		return mixImage;
	}

	public View getMixImageShadow() {
		if (mixImageShadow == null) {
			mixImageShadow = (View) row.findViewById(R.id.mix_image_shadow);
		}
		return mixImageShadow;
	}

	public ImageView getMixIsPremium() {
		if (mixIsPremium == null) {
			mixIsPremium = (ImageView) row.findViewById(R.id.mix_is_premium);
		}
		return mixIsPremium;
	}

	public View getDownloadShadow() {
		if (downloadShadow == null) {
			downloadShadow = (View) row.findViewById(R.id.download_shadow);
		}
		return downloadShadow;
	}

	public ProgressBar getMixDownloadBar() {
		if (mixDownloadBar == null) {
			mixDownloadBar = (ProgressBar) row
					.findViewById(R.id.mix_download_bar);
		}
		return mixDownloadBar;
	}

	public TextView getProgressPercentage() {
		if (progressPercentage == null) {
			progressPercentage = (TextView) row
					.findViewById(R.id.progress_percentage);
		}
		return progressPercentage;
	}

	public RelativeLayout getContainer() {
		if (container == null) {
			container = (RelativeLayout) row.findViewById(R.id.container);
		}
		return container;
	}

}
