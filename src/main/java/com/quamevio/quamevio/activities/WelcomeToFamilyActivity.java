/*
 * Welcome screen that slides two panels in, then slides them out and opens
 * InitialPreferencesActivity. Each of its two buttons runs proceedFurther, and the only difference
 * between them is the explore flag passed on. The back key does nothing here, so leaving depends
 * on those buttons. onResume and onPause report this screen's visibility to RMRApplication.
 */
package com.quamevio.quamevio.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.utils.FontLoader;

public class WelcomeToFamilyActivity extends BaseActivity {

	/** Represents just browsing container */
	private View justBrowsingContainer;
	/** Represents ready to workout container */
	private View readyToWorkoutContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_to_family);
        // Load animations
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.top_slide_in);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_in);

		justBrowsingContainer = findViewById(R.id.justBrowsingContainer);
		readyToWorkoutContainer = findViewById(R.id.readyToWorkoutContainer);

		// The panels are given their entry animations before being made visible, so they slide in
		// from the top and the bottom when first drawn.
		justBrowsingContainer.setAnimation(anim1);
		readyToWorkoutContainer.setAnimation(anim2);

		justBrowsingContainer.setVisibility(View.VISIBLE);
		readyToWorkoutContainer.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.welcome)).setTypeface(FontLoader.LOBSTER_BOLD_ITALIC.getTypeFace());

		findViewById(R.id.exploreButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				proceedFurther(true);
			}
		});

		findViewById(R.id.getMovingButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				proceedFurther(false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with activityPaused in onPause, so RMRApplication is told each time this screen
		// gains or loses the foreground.
		RMRApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		RMRApplication.activityPaused();
	}

	/**
	 * Overridden with an empty body, so the back key neither closes this screen nor returns to the
	 * previous one.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	/**
	 * Animates the containers out and opens the initial preferences screen
	 * @param shouldExecuteExplore the state of explore action
	 */
	private void proceedFurther(final boolean shouldExecuteExplore) {
		// A white window background shows behind the panels while they slide away.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
		// Load animations
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.top_slide_out);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_out);

		// Setting the exit animations and then hiding the panels makes them animate out rather
		// than vanish at once.
		justBrowsingContainer.setAnimation(anim1);
		readyToWorkoutContainer.setAnimation(anim2);

		justBrowsingContainer.setVisibility(View.GONE);
		readyToWorkoutContainer.setVisibility(View.GONE);

		// The navigation waits for the top panel's animation to end; the bottom panel's animation
		// has no listener.
		anim1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Finally go to the initial workout request
				Intent initialScreenIntent = new Intent(WelcomeToFamilyActivity.this, InitialPreferencesActivity.class);
				// Whether the explore action should run first
				initialScreenIntent.putExtra("SHOULD_EXECUTE_EXPLORE", shouldExecuteExplore);
				// The next screen is always told this is a first run, and the explore flag is true
				// only for the explore button.
				initialScreenIntent.putExtra("IS_FIRST_TIME", true);
				startActivity(initialScreenIntent);
				finish();
				// The "stay" animation on both sides keeps the screen from sliding again, since
				// the panels have already animated out.
				overridePendingTransition(R.anim.stay, R.anim.stay);
			}
		});
	}
}
