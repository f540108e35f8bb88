/*
 * Plays a looping intro video and sends the user on to login or registration, carrying forward
 * where they should land afterwards. onCreate turns the opening intent's extras into a redirect
 * code from 1 to 5, plus an optional mix id or category id. onClick passes these as extras to
 * LoginActivity or RegisterActivity and then closes this screen.
 */
package com.quamevio.quamevio.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;

/**
 * Represents {@link WelcomeActivity} class.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	/** Represents mix id from the email bundle */
	private String mixIdFromEmail;
	/** Represents category id for the search redirection */
	private String categoryId;
	/** Represents which screen we need to redirect to, after login/registration */
	private int redirectPage;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// The video is read from a raw resource through a file path built by RMRUtils.
		VideoView video =(VideoView)findViewById(R.id.welcomeVideo);
		video.setVideoPath(RMRUtils.getFilePathFromRaw(WelcomeActivity.this, R.raw.app_intro));
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The video loops for as long as the screen is open, and playback does not keep
				// the screen awake.
				mp.setLooping(true);

				mp.setScreenOnWhilePlaying(false);
				mp.start();
			}
		});

		((TextView) findViewById(R.id.welcomeMessageView)).setTypeface(FontLoader.SEMIBOLD.getTypeFace());

		// Get data from the intent.
		Bundle bundle = getIntent().getExtras();
		// Only the first key that matches, in this fixed order, sets the code. A bundle holding
		// both "toShareScreen" and "toFreeTrial" gives 2. With no matching key, redirectPage stays
		// 0.
		if (bundle != null) {
			if (bundle.containsKey("toMixDetail")) {
				// If "toMixDetail" arrives without "mixFromEmail", the id becomes "" rather than
				// null, so onClick still forwards it.
				this.mixIdFromEmail = bundle.getString("mixFromEmail", "");
				this.redirectPage = 1;
			} else if (bundle.containsKey("toShareScreen")) {
				this.redirectPage = 2;
			} else if (bundle.containsKey("toRedeemScreen")) {
				this.redirectPage = 3;
			} else if (bundle.containsKey("toFreeTrial")) {
				this.redirectPage = 4;
			} else if (bundle.containsKey("toSearchScreen")) {
				// The category is optional; without it, code 5 is forwarded with no category id.
				if (bundle.containsKey("category_id")) {
					this.categoryId = bundle.getString("category_id");
				}
				this.redirectPage = 5;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
            // Only the login path appends this screen's marker to the stored go-to list; the
            // register path leaves the list alone.
            RMRPreferences.setGoToActivity(this, RMRPreferences.getGoToActivity(this) + "welcome_activity,");
            Intent loginActivity = new Intent(WelcomeActivity.this, LoginActivity.class);
			// Only one id is forwarded, and the mix id wins: if it is set, the category id is
			// dropped.
			if (mixIdFromEmail != null) {
				loginActivity.putExtra("mixFromEmail", mixIdFromEmail);
			} else if (categoryId != null) {
				loginActivity.putExtra("category_id", categoryId);
			}
			// Always sent, so the next screen receives 0 when no redirect was requested.
			loginActivity.putExtra("redirectPage", redirectPage);
			startActivity(loginActivity);
			finish();
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			break;
		case R.id.register_button:
			Intent intent = new Intent(WelcomeActivity.this, RegisterActivity.class);
			// For the email data
			if (mixIdFromEmail != null) {
				intent.putExtra("mixFromEmail", mixIdFromEmail);
			} else if (categoryId != null) {
				intent.putExtra("category_id", categoryId);
			}
			// For all kinds of redirection
			intent.putExtra("redirectPage", redirectPage);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			break;
		}
	}
}
