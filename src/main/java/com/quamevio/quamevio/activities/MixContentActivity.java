/*
 * Hosts the screens for one mix. It builds the player bar, picks the first fragment from the
 * launching intent or the saved state, and then swaps between the mix detail and now-playing
 * fragments or hands off to NavigationActivity. Playback runs in RMRPlaybackService, and the
 * activity learns its state only through the player-info broadcast, cached in playerInfo. That
 * cached state drives the play/pause icon, opens the finish flow when playback ends, and decides
 * what the play/pause, skip, restart and finish buttons do. currentView holds the last fragment
 * code and steers back navigation.
 */
package com.quamevio.quamevio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.dialogs.InterruptionDialog;
import com.quamevio.quamevio.dialogs.TrackListingDialog;
import com.quamevio.quamevio.dialogs.WorkoutCompletedDialog;
import com.quamevio.quamevio.dialogs.WorkoutNowDialog;
import com.quamevio.quamevio.fragments.MixDetailsFragment;
import com.quamevio.quamevio.fragments.NowPlayingFragment;
import com.quamevio.quamevio.fragments.RockstarFragment;
import com.quamevio.quamevio.interfaces.FinishMixInterface;
import com.quamevio.quamevio.interfaces.GetMixProgressInterface;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRPlayerInfo;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.utils.AdManager;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.purchase.IabHelper;

public class MixContentActivity extends RMRPlayActivity implements View.OnClickListener, GetMixProgressInterface, FinishMixInterface {

	public static final String TAG = "FinishBS";

	public static final String COMES_FROM_INITIAL_PREFERENCES = "COMES_FROM_INITIAL_PREFERENCES";
	/**
	 * Singleton database helper, used to look up the active user for the restart-button and offers
	 * checks.
	 */
	private QuameVioDb mRMRDbHelper;
	public IabHelper mHelper;
	/**
	 * destroy() disposes mHelper only when this flag is true and the helper is non-null.
	 */
	public boolean didInitIabHelper = false;

	/**
	 * Set in destroy() to the FINISH intent last sent to the playback service.
	 */
	private Intent rmrPlaybackService = null;

	/**
	 * The code last passed to displayView that produced a fragment (0, 4, 11 or 15), or 11 as
	 * forced by goToFinishFragment. It is saved in onSaveInstanceState and read by onBackPressed
	 * and pressPlayPauseButton.
	 */
	public int currentView;
	public RMRMix rmrMix;

	/**
	 * Either of these flags makes back navigation open NavigationActivity with display_fragment 2
	 * instead of just finishing. comesFromInitialPreferences also turns on the overlay.
	 */
	private boolean comesFromMail = false;
	private boolean comesFromInitialPreferences = false;

	private LinearLayout playerBar;
	public ImageButton playPauseButton, skipButton, restartButton, finishButton, tracksButton;

	/**
	 * Stays null until the first player-info broadcast arrives, so reads go through
	 * getPlayerInfo().
	 */
	private RMRPlayerInfo playerInfo;
	private InterruptionDialog interruptionDialog;

	private AdManager adManager;
	private RelativeLayout bannerContainer;

	private boolean registeredMediaReceiver;

	private View overlay;

	/**
	 * adManager starts as null here and is built in onCreate, once the activity can serve as its
	 * Context.
	 */
	public MixContentActivity() {
		mRMRDbHelper = QuameVioDb.getInstance();
		adManager = null;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mix_content);

		tracksButton = (ImageButton) findViewById(R.id.tracks);
		playPauseButton = (ImageButton) findViewById(R.id.play_pause);
		restartButton = (ImageButton) findViewById(R.id.restart);
		skipButton = (ImageButton) findViewById(R.id.skip);
		finishButton = (ImageButton) findViewById(R.id.finish);
		playerBar = (LinearLayout) findViewById(R.id.player_bar);

		// The restart button shows only when RMRUtils.valueInString finds "92" in the active
		// user's cohort IDs. With no active user it stays hidden.
		RMRUser activeUser = mRMRDbHelper.getActiveUser(getContentResolver());
		if (activeUser != null && RMRUtils.valueInString(activeUser.getCohortIds(), "92")) {
			restartButton.setVisibility(View.VISIBLE);
		} else{
			restartButton.setVisibility(View.GONE);
		}

		// Intent extras win over savedInstanceState when restoring the mix. On recreation with the
		// original extras still present, rmrMix is read from the intent again.
		Bundle bundle = getIntent().getExtras();

		adManager = new AdManager(this);

		if (bundle != null) {
			rmrMix = bundle.getParcelable("Mix");

			if (bundle.containsKey("fromNotification")) {
				RMRPreferences.setGoToFragment(this, 1);
			} else if (!bundle.getString("comesFromMail", "").isEmpty()) {
				comesFromMail = true;
			}

			comesFromInitialPreferences = bundle.containsKey(COMES_FROM_INITIAL_PREFERENCES);

			if (bundle.containsKey("fromPlayNow")) {
				// The preference is set right after the first show, so this dialog appears at most
				// once across launches.
				if (!RMRPreferences.getShownWorkoutNowDialog(this)) {
					WorkoutNowDialog dialog = new WorkoutNowDialog(this);
					dialog.show();
					RMRPreferences.setShownWorkoutNowDialog(this, true);
				}
			}
		} else if (savedInstanceState != null && savedInstanceState.containsKey("Mix")) {
			rmrMix = savedInstanceState.getParcelable("Mix");

			if (savedInstanceState.containsKey("fromNotification")) {
				Log.d(TAG, "In MixContentActivity.onCreate() savedInstanceState contains fromNotification key");
			}
		}

		// The first view is chosen in this order: an explicit display_view extra, then the saved
		// display_view, then 11 (mix details). For example, after rotation on now-playing with no
		// extra, the saved value 4 brings back NowPlayingFragment. Bundle.getInt returns 0 for a
		// missing key, which would select RockstarFragment.
		if (bundle != null && bundle.getInt("display_view", -1) != -1) {
			displayView(bundle.getInt("display_view"));

			if (bundle.containsKey("fromNotification")) {
				Log.d(TAG, "From notification");

				RMRPreferences.setGoToFragment(this, 1);
			}
		} else if (savedInstanceState != null) {
			displayView(savedInstanceState.getInt("display_view"));

			if (bundle != null && bundle.containsKey("fromNotification")) {
				Log.d(TAG, "From notification");

				RMRPreferences.setGoToFragment(this, 1);
			}
		} else {
			displayView(11);
		}

		// showOverlayIfRequired always caches the overlay view, even when it stays hidden, and
		// onBackPressed relies on that.
		showOverlayIfRequired();
	}

	/**
	 * Makes the overlay visible, styles its texts and hides it on tap, but only when launched from
	 * initial preferences.
	 */
	private void showOverlayIfRequired() {
		overlay = findViewById(R.id.overlay);

		if (comesFromInitialPreferences) {
			overlay.setVisibility(View.VISIBLE);

			TextView doneView = (TextView) findViewById(R.id.doneView);
			doneView.setTypeface(FontLoader.BOLD.getTypeFace());

			TextView letsGetView = (TextView) findViewById(R.id.letsGetView);
			letsGetView.setTypeface(FontLoader.BOLD.getTypeFace());

			TextView movingView = (TextView) findViewById(R.id.movingView);
			movingView.setTypeface(FontLoader.LOBSTER_BOLD_ITALIC.getTypeFace());

			overlay.setOnClickListener(
				new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							overlay.setVisibility(View.GONE);
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with RMRApplication.activityPaused() in onPause.
		RMRApplication.activityResumed();

		// The flag keeps the receiver from being registered twice across resumes. It is
		// unregistered only in destroy(), not onPause(), so broadcasts still arrive while paused.
		// Where supported, RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
		if (!registeredMediaReceiver) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(mediaInfoReceiver, new IntentFilter("com.quamevio.quamevio.BROADCAST_PLAYER_INFO"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mediaInfoReceiver, new IntentFilter("com.quamevio.quamevio.BROADCAST_PLAYER_INFO"));
			}
			registeredMediaReceiver = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only logs. Extras on the new intent are not applied, and getIntent() still returns the
		// original intent.
		Log.d(TAG, "In MixContentActivity.onNewIntent() hasKey(fromNotification) == " + intent.hasExtra("fromNotification"));
	}

	@Override
	protected void onPause() {
		super.onPause();

		RMRApplication.activityPaused();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These are the two keys onCreate reads back when the intent carries no extras.
		outState.putParcelable("Mix", rmrMix);
		outState.putInt("display_view", currentView);
	}

	/**
	 * Codes 0, 4, 11 and 15 swap a fragment into frame_container. Codes 2 and 13 start
	 * NavigationActivity with that code as display_fragment plus EXIT, then finish. Any other code
	 * produces no fragment.
	 */
	public void displayView(int view) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		switch (view) {
			case 0:
				fragment = new RockstarFragment();
			break;

			case 2:
				Intent intent = new Intent(this, NavigationActivity.class);

				intent.putExtra("display_fragment", 2);
				intent.putExtra("EXIT", true);
				startActivity(intent);
				finish();

				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			break;

			case 11:
				fragment = new MixDetailsFragment();
			break;

			case 13:
				Log.d(TAG, "displayView( FINISH_MIX_FRAGMENT )");
				intent = new Intent(this, NavigationActivity.class);

				intent.putExtra("display_fragment", 13);
				intent.putExtra("EXIT", true);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			break;

			case 15:
				// Calls startMixStream(rmrMix, 0) unless the service is already playing this mix.
				// If the player holds mix 7 and is playing it, nothing is restarted. If mix 7 is
				// paused, or a different mix is loaded, the stream is started.
				if (getPlayerInfo().getMixId() != rmrMix.getMixId() || getPlayerInfo().getPlayerState() != RMRPlaybackService.STATE_PLAYING) {
					startMixStream(rmrMix, 0);
				}

				fragment = new NowPlayingFragment();
			break;

			case 4:
				fragment = new NowPlayingFragment();
			break;
		}

		if (fragment != null) {
			// commitAllowingStateLoss lets the swap happen even after state has been saved, for
			// example from a broadcast while in the background. Such a swap may be lost if the
			// activity is recreated.
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();

			currentView = view;

			if (view == 11) {
				playerBar.setVisibility(View.VISIBLE);

				// A banner is fetched only for non-premium users, and only when this screen's ad
				// preference is on. Details and now-playing each read their own preference.
				if (!RMRUtils.userIsPremium(this) && RMRPreferences.getMixDetailBannerAd(this)) {
					getBannerLayout().setVisibility(View.VISIBLE);
					adManager.fetchBannerAd(findViewById(android.R.id.content));
				}
			} else if (view == 4 || view == 15) {
				// The tracks button is made visible only here and is never hidden again by this
				// method.
				tracksButton.setVisibility(View.VISIBLE);
				playerBar.setVisibility(View.VISIBLE);

				if (!RMRUtils.userIsPremium(this) && RMRPreferences.getNowPlayingBannerAd(this)) {
					getBannerLayout().setVisibility(View.VISIBLE);
					adManager.fetchBannerAd(findViewById(android.R.id.content));
				}
			} else{
				playerBar.setVisibility(View.GONE);
			}
		} else {
			// Cases 2 and 13 also reach this branch because they set no fragment. Their finish()
			// makes isFinishing() true, so only unrecognised codes fall back to onBackPressed.
			Log.e("MainActivity", "Error creating fragment");

			// no fragment to show here, fall back to the back navigation
			if (!isFinishing()) {
				onBackPressed();
			}
		}
	}

	/**
	 * A visible overlay is dismissed first. Otherwise views 4, 15 and 12 return to details (11),
	 * while 0 and all other views finish, the latter through NavigationActivity when launched from
	 * mail or initial preferences.
	 */
	@Override
	public void onBackPressed() {
		if (overlay.getVisibility() == View.VISIBLE) {
			overlay.callOnClick();
		} else{
			if (currentView == 4) {
				// Before leaving now-playing, stores getCurrentPosition() divided by
				// getMaxLength() as the current percentage, but only once the position has passed
				// 1.
				if (getPlayerInfo().getCurrentPosition() > 1) {
					RMRPreferences.setCurrentPercentage(this, getPlayerInfo().getCurrentPosition() / getPlayerInfo().getMaxLength());
				}
				displayView(11);
			} else if (currentView == 15) {
				displayView(11);
			} else if (currentView == 12) {
				displayView(11);
			} else if (currentView == 0) {
				finish();

				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			} else if (comesFromMail || comesFromInitialPreferences) {
				Intent intent = new Intent(this, NavigationActivity.class);

				intent.putExtra("display_fragment", 2);
				intent.putExtra("EXIT", true);
				startActivity(intent);
				finish();

				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			} else {
				finish();

				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tracks:
				RMRPreferences.setSeenBubblePlayBar(this, true);
				// Opening the track list also marks the play-bar hint bubble as seen.
				new TrackListingDialog(this, rmrMix.getMixId()).show();
			break;

			case R.id.play_pause:
				pressPlayPauseButton();
			break;

			case R.id.skip:
				skip();
			break;
			case R.id.restart:
				restart();
			break;
			case R.id.finish:
				goToFinishFragment();
			break;

			case R.id.button_more_info:
				Intent intent = new Intent(this, WebViewActivity.class);

				intent.putExtra("title", "More Info");
				intent.putExtra("url", "http://music-app.example/playhelp_android.php");
				startActivity(intent);
			break;

			case R.id.button_now_playing:
				// Jumps straight to now-playing if anything is playing or the service already
				// holds this mix. Otherwise it starts this mix and records it as last played
				// first.
				if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING || getPlayerInfo().getMixId() == rmrMix.getMixId()) {
					displayView(4);
				} else {
					togglePlayButton(false);
					startMixStream(rmrMix, 0);
					RMRPreferences.setLastPlayedMix(this, String.valueOf(rmrMix.getMixId()));
					displayView(4);
				}
			break;
		}
	}

	/**
	 * Branches in this order: if playing, pause; if on details or now-playing with this mix
	 * loaded, resume; otherwise start a new stream when online or the mix is downloaded; otherwise
	 * show a toast. setButtonsState then reads the cached playerInfo, which changes only when the
	 * next broadcast arrives.
	 */
	public void pressPlayPauseButton() {
		boolean isPlaying = false;

		RMRUser activeUser = mRMRDbHelper.getActiveUser(getContentResolver());

		if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING) {
			pause();
			// After pausing, the workout-completed dialog opens only if the current position is at
			// least 600.
			if (getPlayerInfo().getCurrentPosition() >= 600) {
				new WorkoutCompletedDialog(this, this).show();
			}
		} else if (currentView == 11 && getPlayerInfo().getMixId() == rmrMix.getMixId()) {
            // Resuming requires subscription level 2. Anyone else, including a missing user, goes
            // to OffersActivity instead: a legacy-user flag of 1 gives the one-time offer, cohort
            // "98" gives AFTER_14_DAYS, and all others get AFTER_30_DAYS.
            if (activeUser == null || activeUser.getSubscriptionLevel() != 2) {
                if (RMRPreferences.getLegacyUser(this) == 1) {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("ONE_TIME_OFFER", true);
                    startActivity(intent);
                } else if (activeUser != null && RMRUtils.valueInString(activeUser.getCohortIds(), "98")) {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("AFTER_14_DAYS", true);
                    intent.putExtra("NOT_IN_ONBOARDING", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("AFTER_30_DAYS", true);
                    intent.putExtra("NOT_IN_ONBOARDING", true);
                    startActivity(intent);
                }
            } else {
                play();
                // From details, a successful resume also moves to now-playing.
                displayView(4);
            }
		} else if (currentView == 4 && getPlayerInfo().getMixId() == rmrMix.getMixId()) {
            // Same subscription gate and offer routing as the details branch, but it stays on
            // now-playing after play().
            if (activeUser == null || activeUser.getSubscriptionLevel() != 2) {
                if (RMRPreferences.getLegacyUser(this) == 1) {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("ONE_TIME_OFFER", true);
                    startActivity(intent);
                } else if (activeUser != null && RMRUtils.valueInString(activeUser.getCohortIds(), "98")) {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("AFTER_14_DAYS", true);
                    intent.putExtra("NOT_IN_ONBOARDING", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("AFTER_30_DAYS", true);
                    intent.putExtra("NOT_IN_ONBOARDING", true);
                    startActivity(intent);
                }
            } else {
                play();
            }
		} else if (Connectivity.isConnected(this) || RMRUtils.isDownloadedMix(this, rmrMix)) {
            if (activeUser == null || activeUser.getSubscriptionLevel() != 2) {
                if (RMRPreferences.getLegacyUser(this) == 1) {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("ONE_TIME_OFFER", true);
                    startActivity(intent);
                } else if (activeUser != null && RMRUtils.valueInString(activeUser.getCohortIds(), "98")) {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("AFTER_14_DAYS", true);
                    intent.putExtra("NOT_IN_ONBOARDING", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    intent.putExtra("AFTER_30_DAYS", true);
                    intent.putExtra("NOT_IN_ONBOARDING", true);
                    startActivity(intent);
                }
            } else {
                togglePlayButton(false);
                startMixStream(rmrMix, 0);
                RMRPreferences.setLastPlayedMix(this, String.valueOf(rmrMix.getMixId()));
                displayView(4);
            }
		} else {
			Toast.makeText(this, "You need to be connected to either WiFi or 3G to be able to play", Toast.LENGTH_LONG).show();
		}

		isPlaying = getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING;

		setButtonsState(isPlaying);
	}

	/**
	 * currentView is set to 11 before displayView(13) because case 13 does not update it. The
	 * goToFragment preference is stored as 13 before NavigationActivity is launched and this
	 * activity finishes.
	 */
	public void goToFinishFragment() {
		togglePlayButton(false);
		currentView = 11;
		finishPlayback();
		RMRPreferences.setGoToFragment(this, 13);
		Log.d(TAG, "MixContentActivity.goToFinishFragment(), goToFragment: " + RMRPreferences.getGoToFragment(this));
		RMRPreferences.setPlayingCircleCaseClosed(this, false);
		displayView(13);
	}

	@Override
	public void onPostExecute(RMRMix result) {
		// Any exception from startMixStream is caught and printed instead of propagating.
		try {
			startMixStream(result, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Purchases

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (requestCode == 10001) {
			// Only request code 10001 is offered to the billing helper. super handles it only when
			// the helper exists and reports the result as unhandled.
			if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		destroy();
	}

	@Override
	public void destroy() {
		try {
			if (mHelper != null && didInitIabHelper) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Build.MODEL.toLowerCase().contains("nexus")) {
			if (getPlayerInfo().getPlayerState() != RMRPlaybackService.STATE_PLAYING) {
				Intent playbackServiceIntent = new Intent(this, com.quamevio.quamevio.service.RMRPlaybackService.class);
				playbackServiceIntent.setAction("com.quamevio.quamevio.FINISH");
				// From API 26 (O) onward, startForegroundService is used because background
				// service starts are restricted there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(playbackServiceIntent);
				} else{
					startService(playbackServiceIntent);
				}
				rmrPlaybackService = playbackServiceIntent;
			}
		} else{
			if (!NavigationActivity.isRunning) {
				Intent playbackServiceIntent = new Intent(this, com.quamevio.quamevio.service.RMRPlaybackService.class);
				playbackServiceIntent.setAction("com.quamevio.quamevio.FINISH");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(playbackServiceIntent);
				} else{
					startService(playbackServiceIntent);
				}
				rmrPlaybackService = playbackServiceIntent;
			}
		}

		// The flag guard matters because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (registeredMediaReceiver) {
			unregisterReceiver(mediaInfoReceiver);
			registeredMediaReceiver = false;
		}
	}

	/**
	 * Finish stays enabled in both states. Restart and skip are dimmed to alpha 120 of 255 and
	 * made unclickable when not playing.
	 */
	public void setButtonsState(boolean isPlaying) {
		if (isPlaying) {
			restartButton.setAlpha(255);
			restartButton.setClickable(true);
			skipButton.setAlpha(255);
			skipButton.setClickable(true);
			finishButton.setAlpha(255);
			finishButton.setClickable(true);
		} else{
			restartButton.setAlpha(120);
			restartButton.setClickable(false);
			skipButton.setAlpha(120);
			skipButton.setClickable(false);
			finishButton.setAlpha(255);
			finishButton.setClickable(true);
		}
	}

	/**
	 * Builds a single dialog lazily and reuses it. Returns null once the activity is finishing, so
	 * callers must check for null.
	 */
	public InterruptionDialog getInterruptionDialog() {
        if (isFinishing()){
            return null;
        }
		if (interruptionDialog == null) {
			interruptionDialog = new InterruptionDialog(this);
		}
		return interruptionDialog;
	}

	@Override
	public void play() {
		// Acts only after a broadcast has supplied playerInfo and the player is not already
		// playing. Before the first broadcast, play() does nothing.
		if (playerInfo != null && playerInfo.getPlayerState() != RMRPlaybackService.STATE_PLAYING) {
			togglePlayButton(true);
			super.play();
		}
	}

	@Override
	public void pause() {
		togglePlayButton(false);
		super.pause();
	}

	@Override
	public void seekTo(float pCurrentPos) {
		// Sends SEEK_TO straight to the service, with the float under the "percentage" extra,
		// instead of calling super.
		Intent playbackServiceIntent = new Intent(this, com.quamevio.quamevio.service.RMRPlaybackService.class);
		playbackServiceIntent.setAction("com.quamevio.quamevio.SEEK_TO");
		playbackServiceIntent.putExtra("percentage", pCurrentPos);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(playbackServiceIntent);
		} else{
			startService(playbackServiceIntent);
		}
	}

	/* from Workout finish dialog box */
	@Override
	public void finishMixFromDialog() {
		goToFinishFragment();
	}

	public RelativeLayout getBannerLayout() {
		if (bannerContainer == null) {
			bannerContainer = (RelativeLayout) findViewById(R.id.banner);
		}
		return bannerContainer;
	}

	/**
	 * When no broadcast has arrived yet, returns a new default RMRPlayerInfo each call without
	 * caching it, so callers never get null.
	 */
	public RMRPlayerInfo getPlayerInfo() {
		if (playerInfo == null) {
			return new RMRPlayerInfo();
		}
		return playerInfo;
	}

	public void togglePlayButton(boolean isPlaying) {
		if (isPlaying) {
			playPauseButton.setImageResource(R.drawable.bar_pause);
		} else{
			playPauseButton.setImageResource(R.drawable.bar_play);
		}
	}

	/**
	 * On each player-info broadcast, replaces the cached state and updates the icon. An ended
	 * state runs the finish flow. Any other state shows the interruption dialog when that
	 * preference is on and the dialog is not already showing.
	 */
	private BroadcastReceiver mediaInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.quamevio.quamevio.BROADCAST_PLAYER_INFO".equals(intent.getAction())) {
					if (intent.hasExtra("player_info")) {
						playerInfo = intent.getParcelableExtra("player_info");

						// The icon resets to play first, so every state except STATE_PLAYING shows
						// the play image.
						togglePlayButton(false);
						if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING) {
							togglePlayButton(true);
						}

						if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_ENDED) {
							goToFinishFragment();
						} else{
							if (RMRPreferences.getShowInterruption(MixContentActivity.this)) {
								if (getInterruptionDialog() != null && !getInterruptionDialog().isShowing()) {
									getInterruptionDialog().show();
								}
							}
						}
					}
				}
			}
		};

}
