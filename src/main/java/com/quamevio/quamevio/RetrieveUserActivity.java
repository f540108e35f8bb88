/*
 * Decides where the app goes at launch. When online, it re-authenticates the user in one of three
 * ways: an OAuth code, a registration hand-off, or the stored active user id. It then starts
 * parallel server tasks that refresh mixes, DJs, ratings, tags, ranked id lists and feature
 * toggles into the local database and preferences. Each task's listener sets its own flag and
 * calls validateLogin, which waits until every flag in tasksAreCompleted is true. It then opens
 * the mix detail screen or the navigation screen, with a fragment chosen from the launch extras.
 * Offline, it skips syncing and routes straight from the stored active user, or to login when
 * there is none.
 */
package com.quamevio.quamevio;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.interfaces.GetMixProgressInterface;
import com.quamevio.quamevio.models.RMRDj;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTags;
import com.quamevio.quamevio.models.RMRRating;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.sync.SyncUtils;
import com.quamevio.quamevio.tasks.GetDjInfoTask;
import com.quamevio.quamevio.tasks.GetExistingDjsTask;
import com.quamevio.quamevio.tasks.GetExistingMixesIdsTask;
import com.quamevio.quamevio.tasks.GetExistingMixesTask;
import com.quamevio.quamevio.tasks.GetFeatureToggle;
import com.quamevio.quamevio.tasks.GetMixTagsTask;
import com.quamevio.quamevio.tasks.GetMixesRatingsTask;
import com.quamevio.quamevio.tasks.GetRecommendedMixesIdsTask;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostIfitOath;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.json.JSONException;

public class RetrieveUserActivity extends RMRPlayActivity implements
		GetMixProgressInterface {

	/**
	 * Codes accepted in the "redirectPage" launch extra; onCreate copies the matching value into
	 * redirectPage, and validateLogin turns it into a display_fragment extra.
	 */
	public static final int MIX = 1;
	public static final int SHARE = 2;
	public static final int REDEEM = 3;
	public static final int TRIAL = 4;
	public static final int SEARCH = 5;

	private ProgressBar progressBar;
	/**
	 * Completion flags, one per sync step, checked together by tasksAreCompleted. Each is set on
	 * success, failure or cancel, and some listeners set several at once when a later step will
	 * not be started. None is ever reset to false, so they only describe the sync run of this
	 * instance.
	 */
	private boolean djIdsSynced;
	private boolean djInfoSynced;
	private boolean existingMixesSynced;
	private boolean mixIdsSynced;
	private boolean recommendedIdsSynced;
	private MixpanelAPI mixpanelAPI;
	private boolean ratingsSynced;
	private boolean featuresSynced;
	private boolean hottestSynced;
	private boolean tagsSynced;
	private boolean topRatedSynced;
	/**
	 * Set only when redirectPage is MIX and stays null otherwise, which is why every use checks
	 * goToMixDetail first.
	 */
	private String mixIdFromEmail;

	// Listener for when we successfully get user info from the server.
	private TaskListener<RMRUser> userInfoListener = new TaskListener<RMRUser>() {
		@Override
		public void onTaskSuccess(RMRUser result) throws IOException,
				JSONException {
			// -1 is the id this class treats as "no user", the same default onCreate sends when
			// nothing is stored, so such a result logs out instead of being saved.
			if (result.getUserId() == -1) {
				invalidateLogin();
			} else {
				// Extend the expire date by the prepaid months.
				DateTime expireDate = new DateTime(result.getExpireDate());
				// The stored date is the server expire date plus prepaid months; Joda clamps the
				// day, so a month-end date plus one month lands on the last day of a shorter
				// month.
				result.setExpireDate(expireDate.plusMonths(
						result.getPrepaidMonths()).getMillis());

				// The user is stored and marked active before beginContentSync because that method
				// reads the active user's id for the recommended-mixes request.
				mRMRDbHelper.addUser(getContentResolver(), result);
				mRMRDbHelper.setUserActive(getContentResolver(),
						result.getUserId());
				beginContentSync();

				// CUSTOM SORT MIGRATION
				ArrayList<String> subscriptionDownloads = new ArrayList<>(
						Arrays.asList(result.getSubscriptionsDownloads()
								.split("\\s*,\\s*")));
				// Custom sort stored locally for user to sort mix downloads.
				ArrayList<String> userCustomSort = new ArrayList<>(
						Arrays.asList(RMRPreferences
								.getUserCustomSort(RetrieveUserActivity.this)
								.split("\\s*,\\s*")));

				// Migration runs only when the local sort has fewer entries. Example: downloads
				// "3, 5,9" splits to [3, 5, 9], while an empty stored sort splits to [""], size 1,
				// so "9,5,3" is saved. An empty downloads string also splits to one entry.
				if (userCustomSort.size() < subscriptionDownloads.size()) {
					// Store the subscription downloads in reversed order as
					// the new custom sort
					Collections.reverse(subscriptionDownloads);
					RMRPreferences.setUserCustomSort(
							RetrieveUserActivity.this,
							TextUtils.join(",", subscriptionDownloads));
				}
			}
		}

		@Override
		public void onTaskFailure(Exception e) {
			// If we get an error authenticating a user (ifit or rmr) we logout
			// the user.
			invalidateLogin();
		}

		@Override
		public void onTaskCancelled() {
			invalidateLogin();
		}
	};
	
	private boolean goToMixDetail = false;
	private int redirectPage = 0;
	private boolean isRegistration = false;
	/**
	 * Shared database helper used by every listener for reads and writes through the content
	 * resolver.
	 */
	private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

	// Listener for when we are successfully able to retrieve DJ ids for syncing
	private TaskListener<ArrayList<String>> djIdsTaskListener = new TaskListener<ArrayList<String>>() {
		@Override
		public void onTaskSuccess(ArrayList<String> result)
				throws IOException, JSONException {
			// Set before getDjInfo so that, when no DJ is new, the validateLogin inside getDjInfo
			// already sees it.
			djIdsSynced = true;
			getDjInfo(result);
		}

		@Override
		public void onTaskFailure(Exception e) {
			djIdsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			djIdsSynced = true;
			validateLogin();
		}
	};

	/**
	 * Asks the database which server DJ ids are not stored yet, returned as one string, and
	 * fetches only those. When none are new, DJ info is marked done at once because djInfoListener
	 * will never be called.
	 */
	private void getDjInfo(ArrayList<String> result) {
		String newDjIds = mRMRDbHelper.getNewDjIds(getContentResolver(), result);

		if (!newDjIds.isEmpty()) {

			GetDjInfoTask djInfoTask = new GetDjInfoTask(
					RetrieveUserActivity.this, djInfoListener, newDjIds);
			djInfoTask.execute();

		} else {
			djInfoSynced = true;
			validateLogin();
		}
	}

	private TaskListener<List<RMRDj>> djInfoListener = new TaskListener<List<RMRDj>>() {
		@Override
		public void onTaskSuccess(List<RMRDj> djs) throws IOException,
				JSONException {
			for (RMRDj dj : djs) {
				mRMRDbHelper.addDj(getContentResolver(), dj);
			}
			// Set only after every DJ is written, so navigation cannot start with a partly filled
			// DJ table.
			djInfoSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {
			djInfoSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			djInfoSynced = true;
			validateLogin();
		}
	};

	// Listener for when we are successfully able to retrieve Recommended ids
	// for syncing
	private TaskListener<List<String>> recommendedMixesListener = new TaskListener<List<String>>() {
		@Override
		public void onTaskSuccess(List<String> result) throws IOException,
				JSONException {
			// Ids are saved comma-joined, e.g. [12, 7] becomes "12,7"; an empty list saves an
			// empty string.
			RMRPreferences.setRecommendedMixes(RetrieveUserActivity.this,
					TextUtils.join(",", result));
			recommendedIdsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {
			recommendedIdsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			recommendedIdsSynced = true;
			validateLogin();
		}
	};

	// Listener for when we get the mix ratings.
	private TaskListener<List<RMRRating>> ratingsTaskListener = new TaskListener<List<RMRRating>>() {
		@Override
		public void onTaskSuccess(List<RMRRating> result) throws IOException,
				JSONException {
			ContentResolver contentResolver = getContentResolver();
			for (RMRRating rmrRating : result) {
				// Each rating is applied to its stored mix; this runs only after mixesListener has
				// written the new mixes.
				mRMRDbHelper.updateRating(contentResolver, rmrRating);
			}
			ratingsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {
			ratingsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			ratingsSynced = true;
			validateLogin();
		}
	};

	private TaskListener<List<RMRMix>> mixesListener = new TaskListener<List<RMRMix>>() {

		@Override
		public void onTaskSuccess(List<RMRMix> result) throws IOException,
				JSONException {
			ContentResolver resolver = getContentResolver();
			for (RMRMix mix : result) {
				mRMRDbHelper.addMix(resolver, mix);
				mRMRDbHelper.addTrackListing(resolver,
						mix.getRmrMixTrackListing());
			}

			// Ratings are requested only after the new mixes and track listings are written.
			// ratingsSynced stays false until ratingsTaskListener reports, so the validateLogin
			// below cannot navigate yet.
			existingMixesSynced = true;
			GetMixesRatingsTask ratingTaks = new GetMixesRatingsTask(
					RetrieveUserActivity.this, ratingsTaskListener);
			ratingTaks.execute();
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {
			existingMixesSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			existingMixesSynced = true;
			validateLogin();
		}
	};

	private TaskListener<ArrayList<String>> mixesIdsListener = new TaskListener<ArrayList<String>>() {
		@Override
		public void onTaskSuccess(ArrayList<String> result) throws IOException,
				JSONException {
			// String of the server ids that are not yet in the local database; only these get
			// details and tags fetched.
			String newMixIds = mRMRDbHelper.getNewMixIds(getContentResolver(),
					result);
			mixIdsSynced = true;

			// The latest list is built from the full server result, not just the new ids, and
			// shuffled with a time seed so its order changes between launches.
			List<String> topForty = getTopForty(result);
			Collections.shuffle(topForty, new Random(System.currentTimeMillis()));

			RMRPreferences.setLatestMixes(RetrieveUserActivity.this,
					TextUtils.join(",", topForty));

			// Details and tags for new mixes are requested in parallel; each listener sets its own
			// flag when it reports.
			if (!newMixIds.isEmpty()) {
				RMRPreferences.setNewMixesAvailable(RetrieveUserActivity.this,
						true);
				GetExistingMixesTask task = new GetExistingMixesTask(
						RetrieveUserActivity.this, mixesListener, newMixIds);
				task.execute();

				GetMixTagsTask tagsTask = new GetMixTagsTask(
						RetrieveUserActivity.this, tagsListener);
				tagsTask.setMixIds(newMixIds);
				tagsTask.execute();

			} else {
				// No new mixes means none of the three follow-up listeners will run, so their
				// flags are set here.
				existingMixesSynced = true;
				ratingsSynced = true;
				tagsSynced = true;
				validateLogin();
			}
		}

		@Override
		public void onTaskFailure(Exception e) {
			// The follow-up steps are never started after a failure, so their flags are set too,
			// or tasksAreCompleted could not become true.
			mixIdsSynced = true;
			existingMixesSynced = true;
			ratingsSynced = true;
			tagsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			mixIdsSynced = true;
			existingMixesSynced = true;
			ratingsSynced = true;
			tagsSynced = true;
			validateLogin();
		}
	};

	// Listener for hottest mixes
	private TaskListener<ArrayList<String>> hottestMixesListener = new TaskListener<ArrayList<String>>() {
		@Override
		public void onTaskSuccess(ArrayList<String> result) throws IOException,
				JSONException {
			// Same trimming and shuffling as the latest list, saved as the hottest-mixes
			// preference.
			List<String> topForty = getTopForty(result);
			Collections.shuffle(topForty, new Random(System.currentTimeMillis()));
			RMRPreferences.setHottestMixes(RetrieveUserActivity.this,
					TextUtils.join(",", topForty));
			hottestSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {
			hottestSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			hottestSynced = true;
			validateLogin();
		}

	};

	// Listener for top rated mixes
	private TaskListener<ArrayList<String>> topRatedMixesListener = new TaskListener<ArrayList<String>>() {
		@Override
		public void onTaskSuccess(ArrayList<String> result) throws IOException,
				JSONException {

			// Same trimming and shuffling as the latest list, saved as the top-rated preference.
			List<String> topForty = getTopForty(result);
			Collections.shuffle(topForty, new Random(System.currentTimeMillis()));

			RMRPreferences.setTopRatedMixes(RetrieveUserActivity.this,
					TextUtils.join(",", topForty));
			topRatedSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {
			topRatedSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			topRatedSynced = true;
			validateLogin();
		}

	};

	// Listener for Feature Toggle task
	private TaskListener<Integer> featureToggleListener = new TaskListener<Integer>() {

		@Override
		public void onTaskSuccess(Integer result) throws IOException,
				JSONException {
			// The toggle value is not read here; only the task's completion counts.
			featuresSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {

			featuresSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {

			featuresSynced = true;
			validateLogin();
		}

	};

	private TaskListener<List<RMRMixTags>> tagsListener = new TaskListener<List<RMRMixTags>>() {
		@Override
		public void onTaskSuccess(List<RMRMixTags> result) throws IOException,
				JSONException {

			for (RMRMixTags mixTag : result) {
				// Tags are stored one mix entry at a time before the flag is set.
				mRMRDbHelper.addMixTags(getContentResolver(), mixTag);
			}
			tagsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskFailure(Exception e) {
			tagsSynced = true;
			validateLogin();
		}

		@Override
		public void onTaskCancelled() {
			tagsSynced = true;
			validateLogin();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_user);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("redirectPage")) {
			Log.d("Branch", "Retrieving extras in RetrieveUserActivity. redirectPage " + redirectPage);
			// Only the five known codes change redirectPage. Any other value leaves it at 0, so
			// the navigation screen opens without a display_fragment extra.
			switch (extras.getInt("redirectPage")) {
			case MIX:
				mixIdFromEmail = extras.getString("mixFromEmail", "");
				goToMixDetail = true;
				redirectPage = 1;
				Log.d("Branch", "Retrieving extras in RetrieveUserActivity. mixFromEmail " + mixIdFromEmail);
				break;
			case SHARE:
				redirectPage = 2;
				break;
			case REDEEM:
				redirectPage = 3;
				break;
			case TRIAL:
				redirectPage = 4;
				break;
			case SEARCH:
				redirectPage = 5;
				break;
			default:
				break;
			}
		}

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// ARGB colour multiplied into the spinner drawable.
		int progressBarColor = 0xffe18d3c;
		progressBar.getIndeterminateDrawable().setColorFilter(progressBarColor,
				PorterDuff.Mode.MULTIPLY);

		Typeface typeface = FontLoader.getTypeFace(this, "SourceSansPro-Regular");
		TextView loadingText = (TextView) findViewById(R.id.loading_text);
		loadingText.setTypeface(typeface);

		// Clear any ongoing download request and the last played mix.
		if (Connectivity.isConnected(RetrieveUserActivity.this)) {
			RMRPreferences.setDownloadingMixes(
					RetrieveUserActivity.this, "");
			RMRPreferences.setLastPlayedMix(RetrieveUserActivity.this, "");
			progressBar.setVisibility(View.VISIBLE);
			// An "ifit_url" extra carries a redirect URL whose "code" query parameter is posted.
			// Its result goes through userInfoListener exactly like a normal user lookup.
			if (extras != null && extras.containsKey("ifit_url")) {
				String code = RMRUtils.getParameter(
						extras.getString("ifit_url"), "code");
				PostIfitOath ifitTask = new PostIfitOath(
						RetrieveUserActivity.this, userInfoListener);
				ifitTask.execute(code);
			} else if (extras != null && extras.containsKey("registration")) {
				// Registration skips the user lookup and syncs at once for the already active
				// user; isRegistration later selects fragment 9.
				isRegistration = true;
				beginContentSync();
			} else {
				// With no stored user, -1 is sent, and a -1 id in the reply takes the logout path
				// in userInfoListener.
				int userId = -1;
				if (mRMRDbHelper.getActiveUser(getContentResolver()) != null) {
					userId = mRMRDbHelper.getActiveUser(getContentResolver()).getUserId();
				}
				GetUserInfoTask userInfoTask = new GetUserInfoTask(
						RetrieveUserActivity.this, userInfoListener, userId);
				userInfoTask.execute();
			}

		} else {

			// Offline: only continue if there is a logged in user.
			if (mRMRDbHelper.getActiveUser(getContentResolver()) != null) {

				// Check if we come from an email, in that case, we need to go
				// to the mix content activity.
				if (goToMixDetail && StringUtil.isNotEmpty(mixIdFromEmail)) {
					Intent i = new Intent(RetrieveUserActivity.this,
							MixContentActivity.class);
					i.putExtra("Mix", mixIdFromEmail);
					Log.d("Branch",  "Putting extras for MixContentActivity. Constants.MIX Mix mixIdFromEmail " + mixIdFromEmail);
					startActivity(i);

				} else {
					Intent i = new Intent(RetrieveUserActivity.this,
							NavigationActivity.class);
					// Offline, SHARE is the only redirect code applied; the other codes open the
					// default screen.
					if (redirectPage == SHARE)
						i.putExtra("display_fragment", 7);

					startActivity(i);
				}
				// Finishing after startActivity removes this screen from the back stack, so Back
				// from the next screen does not return here.
				finish();
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.left_slide_out);
			} else {
				Intent i = new Intent(RetrieveUserActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start the Flurry analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the Flurry session opened in onStart, so each session spans one visible period of
		// this screen.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		// mixpanelAPI is assigned only in validateLogin for a real user, so it may still be null
		// here; flush sends queued events before teardown.
		if (mixpanelAPI != null) {
			mixpanelAPI.flush();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while loading.
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(RMRMix result) {
		// Callback from GetMixProgressInterface with a loaded mix. Like the email route in
		// validateLogin, it passes the mix object and a "comesFromMail" flag.
		Intent i = new Intent(RetrieveUserActivity.this,
				MixContentActivity.class);
		i.putExtra("comesFromMail", "true");
		i.putExtra("Mix", result);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	/*
	 * Checks that every sync task has finished before navigating away from
	 * this activity.
	 */
	private boolean tasksAreCompleted() {
		return (mixIdsSynced && existingMixesSynced && recommendedIdsSynced
				&& djIdsSynced && djInfoSynced && ratingsSynced
				&& featuresSynced && hottestSynced && tagsSynced
				&& topRatedSynced);
	}

	private void invalidateLogin() {
		// Reached from user-info failure, cancel and -1 results. Logging out before opening
		// LoginActivity means the next offline start also finds no active user and goes to login.
		Toast.makeText(RetrieveUserActivity.this,
				"Something went wrong please try to login again",
				Toast.LENGTH_LONG).show();

		// log out current user if there is something wrong about it.
		mRMRDbHelper.logout(getContentResolver());
		Intent i = new Intent(RetrieveUserActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	/**
	 * A helper method making sure reauthenticating user and getting necessary
	 * user data has been completed successfully.
	 */
	private void validateLogin() {

		// Only go to NavigationActivity if we have all the data we need.
		if (tasksAreCompleted()) {

			// Reached only once, by the last listener to report, because earlier calls fail the
			// tasksAreCompleted check.
			progressBar.setVisibility(View.GONE);

			RMRUser user = mRMRDbHelper.getActiveUser(getContentResolver());

			if (user != null) {

				// A -1 user is not identified to Mixpanel; instead a Crashlytics log line records
				// it together with the registration flag.
				if (user.getUserId() != -1) {
					// Identify the user in Mixpanel and register for push.
					mixpanelAPI = MixpanelAPI.getInstance(this,
							"YOUR_MIXPANEL_TOKEN");
					MixpanelAPI.People people = mixpanelAPI.getPeople();
					people.identify("" + user.getUserId());
					people.initPushHandling("YOUR_GCM_SENDER_ID");

					// Push handling is set up first and the registration id is then cleared when
					// the user has turned notifications off.
					if (!RMRPreferences.getAllowNotifications(this)) {
						people.clearPushRegistrationId();
					}
				} else {
					Crashlytics.log("User id == -1.. IsRegistration: " + isRegistration + ", ActiveUser: " + user.toString());
				}

				// When the login-register dialog flag is set, this screen finishes without opening
				// anything and clears the flag, so the next launch routes normally.
				if (!RMRPreferences.getLoginRegisterDialogShowed(this)) {
					
					// The id from the email is parsed and the mix is read from the database that
					// the sync just filled.
					if (goToMixDetail && !mixIdFromEmail.isEmpty()) {
						RMRMix mix = mRMRDbHelper.getMix(
								getContentResolver(),
								Integer.parseInt(mixIdFromEmail));
						
						Intent i = new Intent(RetrieveUserActivity.this, MixContentActivity.class);
						i.putExtra("comesFromMail", "true");
						i.putExtra("Mix", mix);
						startActivity(i);
						finish();
						
						overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
						
					} else {
						Intent navigationIntent = new Intent(
								RetrieveUserActivity.this,
								NavigationActivity.class);
						
						// Registration wins over redirect codes. Example: TRIAL opens fragment 0
						// for a non-premium user and 5 for a premium one.
						if (isRegistration) {
							navigationIntent.putExtra("display_fragment", 9);
						} else if (redirectPage == SHARE) {
							navigationIntent.putExtra("display_fragment", 7);
						} else if (redirectPage == REDEEM) {
							navigationIntent.putExtra("display_fragment", 14);
						} else if (redirectPage == TRIAL) {
							if (!RMRUtils.userIsPremium(this)) {
								navigationIntent.putExtra("display_fragment", 0);
							} else {
								navigationIntent.putExtra("display_fragment", 5);
							}
						} else if (redirectPage == SEARCH) {
							navigationIntent.putExtra("display_fragment", 1);
						}
						
						startActivity(navigationIntent);
						finish();
						overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
					}
					
				} else {
					
					finish();
					overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);	
					RMRPreferences.setLoginRegisterDialogShowed(this, false);
				}
			}

		} else {
			// Printed on each early call, showing which steps are still pending.
			Log.d(getClass().getSimpleName(), "Tasks not completed: MixIds "
					+ mixIdsSynced + " Existing Mixes " + existingMixesSynced
					+ " Recommended " + recommendedIdsSynced + " DJ Ids "
					+ djIdsSynced + " DJ Info " + djInfoSynced + " Ratings "
					+ ratingsSynced + " Feature Toggle " + featuresSynced);
		}

	}

	/**
	 * Helper method to make a request to the server to synchronize our
	 * application's data.
	 */
	public void beginContentSync() {

		// Retrieve latest mixIds, sorted by creation date.
		GetExistingMixesIdsTask mixesIdsTask = new GetExistingMixesIdsTask(
				this, mixesIdsListener);
		// Ids sorted by creation date feed the latest list; hotTask and topRated below reuse this
		// task class with other sort keys.
		mixesIdsTask.setSortBy("created");
		mixesIdsTask.execute();

		// Retrieve DJ ids.
		GetExistingDjsTask djTask = new GetExistingDjsTask(this, djIdsTaskListener);
		djTask.execute();

		// Retrieve recommended mixes.
		GetRecommendedMixesIdsTask task = new GetRecommendedMixesIdsTask(this,
				recommendedMixesListener, 20);
		// The active user's id is read here, so an active user must exist before this runs; the
		// user-info path stores one just before calling.
		task.setUserId(mRMRDbHelper.getActiveUser(getContentResolver())
				.getUserId());
		task.execute();

		// Retrieve feature toggle from server.
		GetFeatureToggle toggleTask = new GetFeatureToggle(this,
				featureToggleListener);
		// All six requests run at once and can finish in any order, which is why each listener
		// sets its own flag.
		toggleTask.execute();

		// Retrieve hottest mixes, sorted by weekly plays.
		GetExistingMixesIdsTask hotTask = new GetExistingMixesIdsTask(this,
				hottestMixesListener);
		hotTask.setSortBy("weekly_plays");
		hotTask.execute();

		// Retrieve top rated mixes, sorted by rating.
		GetExistingMixesIdsTask topRated = new GetExistingMixesIdsTask(this,
				topRatedMixesListener);
		topRated.setSortBy("rating");
		topRated.execute();

		// Convert already downloaded mixes.
		RMRUtils.convertDownloads(this);

		// Reset the upgrade and app version dialog flags.
		RMRPreferences.setShownUpgradeDialog(this, false);
		RMRPreferences.setShownAppVersionDialog(this, false);

		// Set up the sync account.
		SyncUtils.createSyncAccount(this);
	}

	private List<String> getTopForty(ArrayList<String> mixIds) {
		// Example: 100 ids give a view of the first 40 (min(40, 99) = 40), 41 ids give 40, and 40
		// or fewer return the same list. Because the result is a view or the list itself,
		// shuffling it reorders the caller's list.
		return mixIds.size() > 40 ? mixIds.subList(0,Math.min(40, mixIds.size() - 1)) : mixIds;
	}

}
