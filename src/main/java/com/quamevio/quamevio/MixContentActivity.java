/*
 * Hosts the screens for one mix and drives its playback through methods inherited from
 * RMRPlayActivity. onCreate takes the mix and the starting screen from the intent extras or the
 * saved state, and displayView swaps fragments and records the shown position in currentView.
 * onBackPressed, pressPlayPauseButton and onSaveInstanceState all depend on currentView. Player
 * state comes only from the BROADCAST_PLAYER_INFO receiver, which stores it in playerInfo; until
 * the first broadcast arrives, getPlayerInfo hands out a default RMRPlayerInfo. Finishing a mix
 * stops playback, stores fragment 13 as the go-to fragment and hands control to
 * NavigationActivity.
 */
package com.quamevio.quamevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.utils.AdManager;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.purchase.IabHelper;

public class MixContentActivity extends RMRPlayActivity implements
		View.OnClickListener,
		GetMixProgressInterface,
		FinishMixInterface {

    public static final String TAG = "FinishBS";

	public ImageButton playPauseButton;
	public ImageButton restartButton;
	public ImageButton skipButton;
	public ImageButton finishButton;
	public ImageButton tracksButton;

	/**
	 * Set only when there is no "fromNotification" key and the "comesFromMail" extra is non-empty.
	 * It makes a back press from an unmatched view open NavigationActivity on fragment 2 instead
	 * of simply finishing.
	 */
	private boolean comesFromMail = false;
	
	public RMRMix rmrMix;

	private RMRPlayerInfo playerInfo;

	private LinearLayout playerBar;

	/**
	 * Holds the last position that displayView turned into a fragment (0, 4, 11 or 15), or 11 when
	 * goToFinishFragment sets it. It is saved under "display_view" so a restored activity reopens
	 * the same screen.
	 */
	public int currentView;

	/**
	 * The helper is not created anywhere in this class. onActivityResult forwards request 10001 to
	 * it, and onDestroy disposes of it only when didInitIabHelper is true.
	 */
	public IabHelper mHelper;
	public boolean didInitIabHelper = false;

    /**
     * Created lazily by getInterruptionDialog and then reused, so the player receiver never stacks
     * a second copy.
     */
    private InterruptionDialog Interruption_dialog;
    private RelativeLayout bannerContainer;
    private AdManager adManager = null;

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
		Bundle bundle = getIntent().getExtras();

        adManager = new AdManager(this);

		// Intent extras take priority over saved state: when the intent carries any extras, rmrMix
		// comes from the "Mix" extra even if a saved instance exists.
		if (bundle != null) {
			rmrMix = bundle.getParcelable("Mix");
            if(bundle.containsKey("fromNotification")){
                RMRPreferences.setGoToFragment(MixContentActivity.this, 1);
            } else if(!bundle.getString("comesFromMail", "").isEmpty()){
				comesFromMail = true;
			}

			if(bundle.containsKey("fromPlayNow")){
                // The preference flag is set right after the dialog is shown, so the dialog
                // appears only on the first play-now launch while the flag stays false.
                if(!RMRPreferences.getShownWorkoutNowDialog(MixContentActivity.this)) {
                    WorkoutNowDialog workoutDialog = new WorkoutNowDialog(this);
                    workoutDialog.show();

                    RMRPreferences.setShownWorkoutNowDialog(MixContentActivity.this, true);
                }
            }
		} else if (savedInstanceState != null && savedInstanceState.containsKey("Mix")) {
			rmrMix = savedInstanceState.getParcelable("Mix");
            if(savedInstanceState.containsKey("fromNotification")){
                Log.d(TAG, "In MixContentActivity.onCreate() savedInstanceState contains fromNotification key");
            }
		}

		// The starting screen is chosen in this order: a display_view extra other than -1, then
		// the view saved by onSaveInstanceState, then 11 (mix details). The saved value is read
		// without a default, so a bundle without the key gives 0, which is the RockstarFragment
		// screen.
		if (bundle != null && bundle.getInt("display_view", -1) != -1) {
			displayView(bundle.getInt("display_view"));
            if(bundle.containsKey("fromNotification")){
                Log.d(TAG, "From notification");
                RMRPreferences.setGoToFragment(MixContentActivity.this, 1);
            }
		} else if (savedInstanceState != null) {
			displayView(savedInstanceState.getInt("display_view"));
            if((bundle != null)) {
                if(bundle.containsKey("fromNotification")){
                    Log.d(TAG, "From notification");
                    RMRPreferences.setGoToFragment(MixContentActivity.this, 1);
                }
            }
		} else {
			displayView(11);
		}

	}

    // Player states: 1 = playing, 3 = finished
    private BroadcastReceiver mediaInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The button is first reset to the play icon and switches to pause only for
            // STATE_PLAYING. An ended mix goes to the finish flow; any other state may show the
            // interruption dialog.
            if (action.equals("com.quamevio.quamevio.BROADCAST_PLAYER_INFO") && intent.hasExtra("player_info")) {
                playerInfo = intent.getParcelableExtra("player_info");
                togglePlayButton(false);
                if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING) {
                    togglePlayButton(true);
                }
                if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_ENDED) {
                    goToFinishFragment();
                } else {
                    if (RMRPreferences.getShowInterruption(MixContentActivity.this)) {
						// getInterruptionDialog returns null while the activity is finishing, so
						// this check stops a dialog from being shown on a closing window.
						if(getInterruptionDialog() != null && !getInterruptionDialog().isShowing()){
							getInterruptionDialog().show();
						}
                    }
                }
            }
        }
    };

    /**
     * Guards against registering twice across repeated onResume calls. The receiver stays
     * registered through onPause and is removed only in onDestroy, so broadcasts still update
     * playerInfo while the activity is paused.
     */
    private boolean registeredMediaReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		RMRApplication.activityResumed();
        if (!registeredMediaReceiver) {
            registerReceiver(mediaInfoReceiver, new IntentFilter("com.quamevio.quamevio.BROADCAST_PLAYER_INFO"));
            registeredMediaReceiver = true;
        }
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only logged. getIntent() keeps returning the launch intent, and
        // onCreate's routing does not run again.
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
		outState.putParcelable("Mix", rmrMix);
		outState.putInt("display_view", currentView);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tracks:
			RMRPreferences.setSeenBubblePlayBar(this, true);
			// The track dialog is keyed by the current mix id. Opening it also marks the play-bar
			// hint bubble as seen.
			TrackListingDialog tld = new TrackListingDialog(this, rmrMix.getMixId());
			tld.show();
			break;
		case R.id.restart:
			restart();
			break;
		case R.id.play_pause:
			pressPlayPauseButton();
			break;
		case R.id.skip:
			skip();
			break;
		case R.id.finish:
			goToFinishFragment();
			break;
		case R.id.button_more_info:
			Intent moreIntent = new Intent(this, WebViewActivity.class);
			moreIntent.putExtra("title", "More Info");
			moreIntent.putExtra("url", "http://player-help.example/playhelp_android.php");
			startActivity(moreIntent);
			break;
		case R.id.button_now_playing:
			// A fresh stream from position 0 starts only when the player is not playing and holds
			// a different mix id. In every other case the now-playing screen opens without
			// touching playback.
			if(getPlayerInfo().getPlayerState() != RMRPlaybackService.STATE_PLAYING && getPlayerInfo().getMixId() != rmrMix.getMixId()){
                togglePlayButton(false);
                startMixStream(rmrMix, 0);
                RMRPreferences.setLastPlayedMix(MixContentActivity.this, String.valueOf(rmrMix.getMixId()));
				displayView(4);
			} else {
				displayView(4);
			}
			break;
		}
	}

	/**
	 * Branches are tried in order. Playing leads to pause. The same mix on the details screen (11)
	 * resumes and switches to now playing, and on the now-playing screen (4) it resumes in place.
	 * Offline with no downloaded copy shows a toast. Anything else starts the mix from 0 and
	 * stores it as last played. In the pause branch, a current position of 600 or more also offers
	 * the workout-completed dialog.
	 */
	public void pressPlayPauseButton() {
		if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING) {
			pause();
			if (getPlayerInfo().getCurrentPosition() >= 600) {
				WorkoutCompletedDialog workoutCompletedDialog = new WorkoutCompletedDialog(this, this);
				workoutCompletedDialog.show();
			}
		} else if (currentView == 11 && (getPlayerInfo().getMixId() == rmrMix.getMixId())) {
			play();
			displayView(4);
		} else if (currentView == 4 && (getPlayerInfo().getMixId() == rmrMix.getMixId())) {
			play();
		} else if (!Connectivity.isConnected(this) && !RMRUtils.isDownloadedMix(this, rmrMix)){
			Toast.makeText(this, "You need to be connected to either WiFi or 3G to be able to play", Toast.LENGTH_LONG).show();
		} else  {
            togglePlayButton(false);
            startMixStream(rmrMix, 0);
            RMRPreferences.setLastPlayedMix(MixContentActivity.this, String.valueOf(rmrMix.getMixId()));
            displayView(4);
		}
		
		// Button enabling follows playerInfo as last delivered by the receiver. The play, pause
		// and stream calls above do not write playerInfo themselves.
		if (getPlayerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING) {
			setButtonsState(true);
		} else {
			setButtonsState(false);
		}
	}

	public void goToFinishFragment() {
	  togglePlayButton(false);
      // currentView is set to 11 before displayView(13) because case 13 returns before the line
      // that records the position.
      currentView = 11;
      finishPlayback();
      RMRPreferences.setGoToFragment(this, 13);
      Log.d(TAG, "MixContentActivity.goToFinishFragment(), goToFragment: " + RMRPreferences.getGoToFragment(this));
      RMRPreferences.setPlayingCircleCaseClosed(MixContentActivity.this, false);
      displayView(13);
    }

	/**
	 * Positions 2 and 13 hand off to NavigationActivity and finish this activity; 0, 4, 11 and 15
	 * swap the fragment in frame_container. Position 13 returns right after its handoff; any other
	 * position that leaves no fragment logs an error and falls back through onBackPressed().
	 */
	public void displayView(int position) {
		Fragment fragment = null;

		switch (position) {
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
		case 4:
			fragment = new NowPlayingFragment();
			break;
		case 11:
			fragment = new MixDetailsFragment();
			break;
		case 13:
			Log.d(TAG, "displayView( FINISH_MIX_FRAGMENT )");
            Intent goToFinishActivity = new Intent(this, NavigationActivity.class);
            goToFinishActivity.putExtra("display_fragment", 13);
            goToFinishActivity.putExtra("EXIT", true);
            startActivity(goToFinishActivity);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			return;
		case 15:
			// Playback restarts from 0 unless this exact mix is already playing, so reopening now
			// playing during playback does not reset the position.
			if (getPlayerInfo().getMixId() != rmrMix.getMixId() || getPlayerInfo().getPlayerState() != RMRPlaybackService.STATE_PLAYING){
				startMixStream(rmrMix, 0);
			}
			
			fragment = new NowPlayingFragment();
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
			currentView = position;
			// A banner is fetched only for non-premium users, and only when the preference for
			// that screen (mix details, or now playing for 4 and 15) is enabled.
			if (position == 11) {
				playerBar.setVisibility(View.VISIBLE);
                if (!RMRUtils.userIsPremium(this) && RMRPreferences.getMixDetailBannerAd(MixContentActivity.this)) {
                    getBannerLayout().setVisibility(View.VISIBLE);
                    adManager.fetchBannerAd(findViewById(android.R.id.content));
                }
			} else if (position == 4 || position == 15) {
				// The tracks button is made visible here but never hidden in this method. It stays
				// visible after leaving now playing.
				tracksButton.setVisibility(View.VISIBLE);
				playerBar.setVisibility(View.VISIBLE);
                if (!RMRUtils.userIsPremium(this) && RMRPreferences.getNowPlayingBannerAd(MixContentActivity.this)) {
                    getBannerLayout().setVisibility(View.VISIBLE);
                    adManager.fetchBannerAd(findViewById(android.R.id.content));
                }
			} else {
				playerBar.setVisibility(View.GONE);
			}
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error creating fragment");
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (currentView == 4) {
			// From now playing, the played fraction (position divided by maxLength) is stored
			// before returning to details, but only once the position is past 1.
			if (getPlayerInfo().getCurrentPosition() > 1)
				RMRPreferences.setCurrentPercentage(this, getPlayerInfo().getCurrentPosition() / getPlayerInfo().getMaxLength());
			displayView(11);
		} else if (currentView == 15) {
			displayView(11);
		} else if (currentView == 12){
			displayView(11);
		} else if (currentView == 0){
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        } else if(comesFromMail) {
			Intent goToMyMixes = new Intent(this, NavigationActivity.class);
			goToMyMixes.putExtra("display_fragment", 2);
			goToMyMixes.putExtra("EXIT", true);
			startActivity(goToMyMixes);
			finish();
			overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		} else {
			finish();
			overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		}
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(RMRMix mix) {
		// Starts the mix delivered by the background task from position 0. Any exception is
		// printed and not rethrown, so a failed start leaves the screen as it is.
		try {
			startMixStream(mix, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10001:
			// Only request 10001 is handled. When the helper is absent, neither it nor super sees
			// the result.
			if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mHelper != null && didInitIabHelper) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On models whose name contains "nexus", FINISH is sent only when the player is not
		// playing. On other models it is sent only when NavigationActivity is not running.
		// startService delivers the FINISH action, and stopService then requests that the service
		// stop.
		if (Build.MODEL.toLowerCase().contains("nexus")) {
			if (getPlayerInfo().getPlayerState() != RMRPlaybackService.STATE_PLAYING) {
				Intent serviceIntent = new Intent(this, RMRPlaybackService.class);
				serviceIntent.setAction("com.quamevio.quamevio.FINISH");
				startService(serviceIntent);
				stopService(serviceIntent);
			}
		} else {
			if (!NavigationActivity.isRunning) {
				Intent i = new Intent(this, RMRPlaybackService.class);
				i.setAction("com.quamevio.quamevio.FINISH");
				startService(i);
				stopService(i);
			}
		}
        if (registeredMediaReceiver) {
            unregisterReceiver(mediaInfoReceiver);
            registeredMediaReceiver = false;
        }
	}

	/**
	 * When not playing, restart and skip are dimmed to alpha 120 and made unclickable. The finish
	 * button stays fully visible and clickable in both states.
	 */
	public void setButtonsState(boolean playing) {
		if (playing) {
			restartButton.setAlpha(255);
			restartButton.setClickable(true);
			skipButton.setAlpha(255);
			skipButton.setClickable(true);
			finishButton.setAlpha(255);
			finishButton.setClickable(true);
		} else {
			restartButton.setAlpha(120);
			restartButton.setClickable(false);
			skipButton.setAlpha(120);
			skipButton.setClickable(false);
			finishButton.setAlpha(255);
			finishButton.setClickable(true);
		}
	}
	
	/**
	 * Returns null while the activity is finishing. Otherwise it returns the single cached dialog,
	 * creating it on first use.
	 */
	public InterruptionDialog getInterruptionDialog(){
		InterruptionDialog id = null;
		if (isFinishing()) {
			return id;
		} else{
			if (Interruption_dialog == null) {
				Interruption_dialog = new InterruptionDialog(this);
			}
			return Interruption_dialog;
		}
	}

	@Override
	public void play() {
		// Does nothing before the first broadcast (playerInfo is null) or when the player is
		// already playing. pause has no such guard.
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

	/**
	 * While no broadcast has arrived, each call returns a new default object, so callers can
	 * dereference the result without a null check.
	 */
	public RMRPlayerInfo getPlayerInfo() {
		if (playerInfo != null) {
			return playerInfo;
		} else {
			return new RMRPlayerInfo();
		}
	}

	@Override
	public void seekTo(float percent) {
		// The percent value goes to the playback service unchanged as the "percentage" extra; the
		// service interprets the range.
		Intent intent = new Intent(this, RMRPlaybackService.class);
		intent.setAction("com.quamevio.quamevio.SEEK_TO");
		intent.putExtra("percentage", percent);
		startService(intent);
	}

	public void togglePlayButton(boolean show) {
		// true means playback is running, so the button shows the pause icon; false shows the play
		// icon.
		if (show) { 
			playPauseButton.setImageResource(R.drawable.bar_pause);
		} else {
			playPauseButton.setImageResource(R.drawable.bar_play);
		}
	}
	
	@Override
	public void finishMixFromDialog() {
		goToFinishFragment();
	}

    public RelativeLayout getBannerLayout(){
        // The banner view is looked up once and cached for later calls.
        if(bannerContainer == null){
            bannerContainer = (RelativeLayout) findViewById(R.id.banner);
        }

        return bannerContainer;
    }

}
