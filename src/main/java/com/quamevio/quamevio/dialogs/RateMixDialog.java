/*
 * Lets the user rate a mix with a star bar and posts the rating through PostRateMixTask, with this
 * dialog acting as the task's TaskListener. The rating bar keeps ratingValue current, submit
 * starts the task and shows the loading overlay, and each of the three callbacks hides the overlay
 * and closes the dialog. On success inside a NavigationActivity with a network connection and a
 * five-star rating, the user is added to a cohort and FiveStarRatingDialog opens. Any other
 * success shows a thank-you toast with the star count.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.PostAddUserCohort;
import com.quamevio.quamevio.tasks.PostRateMixTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;

public class RateMixDialog extends Dialog implements TaskListener<String> {
	
	
	private RMRMix mix;
	private Activity context;
	private RelativeLayout loading;
	/**
	 * Starts at 0, so pressing submit without touching the bar sends a rating of 0.
	 */
	private int ratingValue = 0;
	private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

	public RateMixDialog(RMRMix mix, Activity context) {
		super(context, R.style.DialogSlideAnim);
		this.mix = mix;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mixrating_dialog);


		LinearLayout cancelButton = (LinearLayout)this.findViewById(R.id.cancelButton);
		

		loading = (RelativeLayout)this.findViewById(R.id.loading);
		ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
		Drawable drawable= progressBar.getIndeterminateDrawable();
		// The spinner's indeterminate drawable is tinted by multiplying its pixels with a fixed
		// colour.
		drawable.setColorFilter(-1995460, PorterDuff.Mode.MULTIPLY);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});

		RelativeLayout submitButton = (RelativeLayout)this.findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// ratingValue is read when submit is tapped, so the task sends whatever the bar
				// held at that moment.
				PostRateMixTask postRateMixTask = new PostRateMixTask(context, RateMixDialog.this, ratingValue, mix.getMixId());
				postRateMixTask.execute();
				
				loading.setVisibility(View.VISIBLE);
			}
		});

		Typeface font = FontLoader.getTypeFace(context, "SourceSansPro-Regular");

		TextView ratingLabel = (TextView)this.findViewById(R.id.ratinglabel);
		ratingLabel.setTypeface(font);

		TextView mixVotes = (TextView)this.findViewById(R.id.mix_votes);
		mixVotes.setTypeface(font);
		// %d requires getMixVotes to return an integer type; 42 votes becomes "42 VOTES".
		mixVotes.setText("" + String.format("%d VOTES", mix.getMixVotes()));

		ImageView mixImage = (ImageView)this.findViewById(R.id.image);
		// Picasso fetches the high-resolution art asynchronously and fills the image view when it
		// arrives.
		Picasso.with(context).load(mix.getMixArtHiRes()).into(mixImage);

		RatingBar ratingBar = (RatingBar)this.findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
				// The cast truncates, so a rating of 4.5 is stored as 4 and would not count as
				// five stars.
				ratingValue = (int)rating;
				
			}
		});

	}

	@Override
	public void onTaskSuccess(String result) throws IOException,
			JSONException {
		
		loading.setVisibility(View.GONE);
		dismiss();
		
		// FiveStarRatingDialog takes a NavigationActivity, so the five-star path is open only when
		// this dialog sits on one.
		if(context instanceof NavigationActivity) {
			if(RMRUtils.hasNetworkConnection(context) && ratingValue == 5) {   
				// Five-star raters are added to cohort 17
				String cohortId = "17";
				
				// The cohort request is sent for the active user's id, taken from the local
				// database.
				PostAddUserCohort postAddUserCohort = new PostAddUserCohort(context, new AddCohortListener(), mRMRDbHelper.getActiveUser(context.getContentResolver()).getUserId(), cohortId);
				postAddUserCohort.execute();
				
				new FiveStarRatingDialog((NavigationActivity)context, mix).show();
			} else {
				Toast.makeText(context, "Thank you! You gave it " + ratingValue + " stars rating!", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "Thank you! You gave it " + ratingValue + " stars rating!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onTaskFailure(Exception exception) {
		
		loading.setVisibility(View.GONE);
		Toast.makeText(context, "You already rated this station thanks!", Toast.LENGTH_LONG).show();
		dismiss();

	}

	@Override
	public void onTaskCancelled() {

		loading.setVisibility(View.GONE);
		Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
		dismiss();

	}

}
