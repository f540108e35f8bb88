package com.quamevio.quamevio.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.adapters.GenericAdapter;
import com.quamevio.quamevio.adapters.wrappers.MenuItemWrapper;
import com.quamevio.quamevio.dialogs.FilterDialog;
import com.quamevio.quamevio.dialogs.LogoutDialog;
import com.quamevio.quamevio.dialogs.NewMixesDialog;
import com.quamevio.quamevio.dialogs.TrialEndedDialog;
import com.quamevio.quamevio.fragments.AboutFragment;
import com.quamevio.quamevio.fragments.AccountFragment;
import com.quamevio.quamevio.dialogs.RateMixDialog;
import com.quamevio.quamevio.fragments.FavoriteStationsFragment;
import com.quamevio.quamevio.fragments.HomeFragment;
import com.quamevio.quamevio.fragments.MixesSearchFragment;
import com.quamevio.quamevio.fragments.PromoCodeFragment;
import com.quamevio.quamevio.fragments.RockstarFragment;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.interfaces.GetMixProgressInterface;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.MenuItem;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;
import com.quamevio.quamevio.utils.analytics.EventTracker;
import com.quamevio.quamevio.utils.purchase.IabHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main container activity for the entire application. It holds
 * various fragments and content views useful for the user.
 */
public class NavigationActivity extends RMRPlayActivity implements GetMixProgressInterface, TaskListener<RMRUser> {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ArrayList<MenuItem> menuItems;
	private GenericAdapter<MenuItem, MenuItemWrapper> adapter;
	private TextView screenTitle;
	private LinearLayout sortButton, infoAboutButton, searchButton, menuButton, backButton;
	private RMRUser activeUser;
	public int currentView;
	public int faqPosition = 0;
	public boolean didInitIabHelper = false;
	public IabHelper mHelper;

	private QuameVioDb mRMRDbHelper;

	public static boolean isRunning;

	public NavigationActivity() {
		// One shared database helper serves every read and write in this activity.
		mRMRDbHelper = QuameVioDb.getInstance();
	}

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		isRunning = true;

		// A screen that leaves the player for good (My Mixes or rating after the finish) says
		// EXIT: the player service stops, so its ended state does not reach the next mix screen.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			stopService(new Intent(this, RMRPlaybackService.class));
		}

		// Get the active user
		activeUser = mRMRDbHelper.getActiveUser(getContentResolver());

		// Set the custom font
		Typeface typefaceTitle = FontLoader.getTypeFace(this, "SourceSansPro-Regular");
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.slider_menu_list);

		screenTitle = (TextView) findViewById(R.id.screen_title);
		screenTitle.setTypeface(typefaceTitle);

		// Show the menu button
		getMenuButton().setVisibility(View.VISIBLE);

		fillMenuOptions();
		// Launch extras win over saved state, so after a rotation an activity started with extras
		// shows the extras' screen again, not the saved one.
		if (getIntent().getExtras() != null) {
			displayView(getIntent().getExtras().getInt("display_fragment", 1));

			if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {

				// Search filters are cleared before opening the results, so they show unfiltered.
				// The screen from display_fragment above is replaced at once by screen 10.
				RMRPreferences.clearFilters(this);
				RMRPreferences.setSearchTerm(this, getIntent().getStringExtra(SearchManager.QUERY));
				mRMRDbHelper.saveRecentQuery(getContentResolver(), getIntent().getStringExtra(SearchManager.QUERY));

				displayView(10);
			}
		} else if (savedInstanceState != null) {
			displayView(savedInstanceState.getInt("display_fragment", 1));
		} else {
			displayView(1);
		}

		// Cope with trial ending
		boolean isNewUserFromTrialExpiry = false;
		// Stays true when there is no user or the register date is 0, which also keeps the
		// new-mixes dialog hidden in those cases.
		boolean isNewUser = true;

		if (activeUser != null) {
			// Upgrade ending nag
			long registeredTimeMillis = activeUser.getRegisterDate();
			if (registeredTimeMillis != 0) {
				try {
					DateTime registeredTime = new DateTime(registeredTimeMillis);
					// Calendar days, not elapsed hours: registered Monday 23:00 and opened
					// Thursday 01:00 gives 3, which still counts as new.
					int days = Days.daysBetween(registeredTime.toLocalDate(), DateTime.now().toLocalDate()).getDays();
					isNewUser = days < 4;

				} catch (Exception e) {
					// An unreadable date is treated as an established user.
					isNewUser = false;
				}
			}

			if (!RMRPreferences.getShownBackFromTrial(this)
					&& RMRUtils.valuesInString(activeUser.getCohortIds(), "51,52,57,58,61,62,63,64") && activeUser.getSubscriptionLevel() == 1) {
				isNewUserFromTrialExpiry = true;
			}
		}

		if (isNewUserFromTrialExpiry) {
			// The flag is set before the dialog shows, so the dialog appears at most once even if
			// the activity is recreated.
			RMRPreferences.setShownBackFromTrial(this, true);
			TrialEndedDialog trialEndedDialogFragment = new TrialEndedDialog(NavigationActivity.this);
			trialEndedDialogFragment.setTitle("Your Free Trial has Ended.");

			trialEndedDialogFragment.show();

			// Track modal open in Flurry and Mixpanel
			MixpanelAPI mixPanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
			Map<String, String> hash = new HashMap<String, String>(1);
			hash.put("keyword", "freetrial_expired");
			FlurryAgent.logEvent("modalOpen", hash);
			mixPanel.track("modalOpen", new JSONObject(hash));
			mixPanel.getPeople().set("Last Ad Clicked Date", RMRUtils.getCurrentDateString("YYYY-MM-dd'T'HH:mm:ss"));
		}

		if (RMRPreferences.getShowNewMixesDialog(this) && RMRPreferences.newMixesAvailable(this)) {
			// Don't show for recently registered users
			if (!isNewUser && !isNewUserFromTrialExpiry) {
				NewMixesDialog dialog = new NewMixesDialog(NavigationActivity.this);
				dialog.show();
			}
		}

	}

	/**
	 * Save the top level fragment displayed during config changes
	 * 
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int currentFragment = currentView;
		// Same key as the launch extra, so onCreate reads either source the same way.
		outState.putInt("display_fragment", currentFragment);

	}

	/**
	 * Method to add the menu items with drawables
	 * 
	 */
	public void fillMenuOptions() {
		// The saved user, so a purchase since the last read shows in the menu.
		activeUser = mRMRDbHelper.getActiveUser(getContentResolver());
		// Adding our menu items
		menuItems = new ArrayList<MenuItem>();

		// Each list index equals its menu id for ids 0 to 6, which displayView's titles rely on.
		// Display Be A Rockstar link only for subscription level 1
		if (activeUser != null && activeUser.getSubscriptionLevel() == 1) {
			menuItems.add(new MenuItem("BE A ROCKSTAR", R.drawable.icon_menu_rockstar, 0));
		} else {
			// Id -1 is routed to Home by displayView, so tapping this slot behaves like HOME.
			MenuItem viewMenuItem = new MenuItem("", R.drawable.blank_menu_item, -1);
			viewMenuItem.setViewVisible(false);
			menuItems.add(viewMenuItem);
		}

		menuItems.add(new MenuItem("HOME", R.drawable.icon_menu_find, 1));
		menuItems.add(new MenuItem("MY MIXES", R.drawable.icon_menu_mymixes, 2));
		menuItems.add(new MenuItem("NOW PLAYING", R.drawable.icon_menu_nowplaying, 3));
		menuItems.add(new MenuItem("REDEEM CODE", R.drawable.icon_menu_account, 14));
		menuItems.add(new MenuItem("ACCOUNT", R.drawable.icon_menu_account, 5));
		menuItems.add(new MenuItem("ABOUT", R.drawable.icon_menu_info, 6));
		menuItems.add(new MenuItem("SHARE THE APP", R.drawable.icon_menu_share, 7));

		// If user is logged in show logout, else show login
		if (activeUser != null) {
			menuItems.add(new MenuItem("LOGOUT", R.drawable.icon_menu_logout, 8));
		} else {
			menuItems.add(new MenuItem("LOGIN", R.drawable.icon_menu_logout, 8));
		}

		// Setting the nav drawer list adapter
		adapter = new GenericAdapter<MenuItem, MenuItemWrapper>(this, R.layout.menu_item_layout, menuItems, MenuItemWrapper.class);

		drawerList.setAdapter(adapter);

		// Setting the item click listener for the listview
		drawerList.setOnItemClickListener(new SlideMenuClickListener());

	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuItem selectedItem = (MenuItem) adapter.getItem(position);
			// display view for selected nav drawer item
			displayView(selectedItem.getMenuId());

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Rebuilt on each resume so the Rockstar, Suggested and Login/Logout entries follow the
		// current user.
		fillMenuOptions();
		
		RMRApplication.activityResumed();
		
		// currentView starts at 0 and only holds ids of screens that produced a fragment.
		if (currentView >= 0) {
			drawerList.setItemChecked(currentView, true);
			drawerList.setSelection(currentView);
		}

		// ALWAYS Do this job last
		if (RMRPreferences.getGoToFragment(this) != -1) {
			displayView(RMRPreferences.getGoToFragment(this));
			RMRPreferences.setGoToFragment(this, -1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		if (intent.getExtras() != null) {
			Log.d("FinishBS", "In ContentActivity.onNewIntent(), intent.extra.DISPLAY_FRAGMENT = "
					+ intent.getExtras().getInt("display_fragment", 0));

			displayView(intent.getExtras().getInt("display_fragment", 0));
			// onResume runs after onNewIntent, so the pending jump is cleared here to keep it from
			// overriding the screen just shown.
			RMRPreferences.setGoToFragment(this, -1);

		} else if (RMRPreferences.getGoToFragment(this) != -1) {
			Log.d("FinishBS", "In ContentActivity.onNewIntent(), going to GoToFragment: " + RMRPreferences.getGoToFragment(this));

			displayView(RMRPreferences.getGoToFragment(this));
			RMRPreferences.setGoToFragment(this, -1);

		} else {
			Log.d("FinishBS", "In ContentActivity.onNewIntent(), going to displayView(0) ");

			displayView(0);
		}

		super.onNewIntent(intent);
	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 11:
			if (resultCode == Activity.RESULT_OK) {
				// activeUser is expected to be non-null when this result comes back.
				GetUserInfoTask mFetchTask = new GetUserInfoTask(this, this, activeUser.getUserId());
				mFetchTask.execute();
			}
			break;

		// Purchase flow results go to IabHelper first, and reach super only when it does not
		// handle them. With no helper they go nowhere.
		case 10001:
			if (mHelper == null)
				return;

			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		isRunning = false;
		try {

			// Disposed only once setup has finished; errors are logged and ignored so destruction
			// continues.
			if (mHelper != null && didInitIabHelper) {
				mHelper.dispose();
				mHelper = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Sub-screens go back to their parent: results and favourites to Home, Rockstar to Account.
		// Anything else leaves as usual.
		if (currentView == 10 || currentView == 2) {
			displayView(1);
		} else if (currentView == 0) {
			displayView(5);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	public void displayView(int position) {

		hideTopBarButtons();
		// The user is read again on every call, so a login or logout since the last screen is
		// reflected in the switch.
		activeUser = mRMRDbHelper.getActiveUser(getContentResolver());
		// Cases 3 and 9 leave this null, so currentView, the checked item and the title keep
		// showing the previous screen.
		Fragment fragment = null;
		switch (position) {
		case -1:
			// Reset so currentView, the checked item and the title all use Home.
			position = 1;
			// falls through to Home
		case 1:
			fragment = new HomeFragment();
			// After the preferences wizard, Home learns it comes from there.
			fragment.setArguments(getIntent().getExtras());
			EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), this, "Menu: Home");
			break;

		case 0:
			fragment = new RockstarFragment();
			break;

		case 2:
			fragment = new FavoriteStationsFragment();
			EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), this, "Menu: MyMixes");
			break;
		case 3:

			if (StringUtil.isNotEmpty(RMRPreferences.getLastPlayedMix(this))) {
				RMRMix mix = mRMRDbHelper.getMix(getContentResolver(), (Integer.parseInt(RMRPreferences.getLastPlayedMix(this))));
				Intent i = new Intent(this, MixContentActivity.class);
				i.putExtra("display_view", 4);
				i.putExtra("Mix", mix);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

			} else {
				Toast.makeText(NavigationActivity.this, "There's nothing playing right now", Toast.LENGTH_SHORT).show();
			}
			drawerLayout.closeDrawer(drawerList);

			EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), this, "Menu: Now Playing");

			break;

		case 5:
			fragment = new AccountFragment();
			EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), this, "Menu: Account");

			break;
		case 6:
			fragment = new AboutFragment();
			break;

		case 8:

			drawerLayout.closeDrawer(drawerList);
			if (activeUser != null) {
				LogoutDialog dialog = new LogoutDialog(this);
				dialog.show();
			}
			break;

		case 10:
			fragment = new MixesSearchFragment();
			// The results are filtered and sorted from the top bar.
			getSortButton().setVisibility(View.VISIBLE);
			break;

		case 13:
			// The finished mix is rated over the home screen, once: the pending jump that led here
			// is cleared so onResume does not ask again.
			fragment = new HomeFragment();
			position = 1;
			RMRPreferences.setGoToFragment(this, -1);
			if (StringUtil.isNotEmpty(RMRPreferences.getLastPlayedMix(this))) {
				RMRMix mix = mRMRDbHelper.getMix(getContentResolver(), Integer.parseInt(RMRPreferences.getLastPlayedMix(this)));
				if (mix != null) {
					new RateMixDialog(mix, this).show();
				}
			}
			break;
		case 14:
			fragment = new PromoCodeFragment();
			EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), this, "Menu: Redeem");
			break;
		case 7:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			share.putExtra(Intent.EXTRA_TEXT, "I'm running to music that follows my pace on " + getString(R.string.app_name)
					+ ": https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(Intent.createChooser(share, "Share the app"));
			EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), this, "Menu: Share the App");
			// The share sheet opens over Home.
		default:
			// Codes with no screen of their own (after registration 9) open Home, as does share 7.
			fragment = new HomeFragment();
			position = 1;
			break;
		}

		if (fragment != null) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			// commitAllowingStateLoss lets this run from onNewIntent or onActivityResult after
			// state is saved without throwing; the transaction may be lost if the activity is then
			// recreated.
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();

			// Refresh the user info when leaving the Rockstar screen
			if (currentView == 0) {

				RMRUser user = mRMRDbHelper.getActiveUser(getContentResolver());
				if (user != null) {
					GetUserInfoTask mFetchTask = new GetUserInfoTask(this, this, user.getUserId());
					mFetchTask.execute();
				}

			}

			// update selected item and title, then close the drawer
			currentView = position;
			((ContentInterface) fragment).setData();

			drawerList.setItemChecked(position, true);
			drawerList.setSelection(position);

			// Titles for ids 0 to 6 come straight from menuItems, which works only because each
			// list index equals that item's menu id.
			if (position <= 6) {

				String title = menuItems.get(position).getTitle();
				setHeaderTitle(StringUtil.capitalizeString(title));

			} else if (position == 10) {
				if (RMRPreferences.getFilterRecommended(this)) {
					this.setHeaderTitle("Suggested Mixes");
					FlurryAgent.logEvent("View Suggested Mixes");
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
					mixpanel.track("View Suggested Mixes");

				} else {
					this.setHeaderTitle("Search Results");
					FlurryAgent.logEvent("View Search Results");
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
					mixpanel.track("View Search Results");
				}
			} else if (position == 14) {
				setHeaderTitle("Redeem Code");
			}

			drawerLayout.closeDrawer(drawerList);

		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		RMRApplication.activityPaused();
	}

	/**
	 * Opens the fetched mix the same way the Now Playing entry does.
	 */
	@Override
	public void onPostExecute(RMRMix mix) {
		Intent i = new Intent(this, MixContentActivity.class);
		i.putExtra("display_view", 3);
		i.putExtra("Mix", mix);
		startActivity(i);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	/**
	 * Saves the refreshed user, then rebuilds the menu so the subscription and cohort entries
	 * match the new values.
	 */
	@Override
	public void onTaskSuccess(RMRUser item) throws IOException, JSONException {

		// Save to db
		mRMRDbHelper.setUserProperties(getContentResolver(), item.getContentValues());

		// Reset menu
		fillMenuOptions();
	}

	@Override
	public void onTaskFailure(Exception e) {
	}

	@Override
	public void onTaskCancelled() {
	}

	public void setHeaderTitle(String title) {
		screenTitle.setText(title);
	}

	/**
	 * Each screen starts with only the menu button shown.
	 */
	private void hideTopBarButtons() {

		getSortButton().setVisibility(View.GONE);
		getInfoAboutButton().setVisibility(View.GONE);
		getSearchButton().setVisibility(View.GONE);
		getBackButton().setVisibility(View.GONE);

		getMenuButton().setVisibility(View.VISIBLE);
	}

	/**
	 * Views are looked up once and cached in their fields.
	 */
	public LinearLayout getSortButton() {
		if (sortButton == null) {
			sortButton = (LinearLayout) findViewById(R.id.sort_button);
			sortButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new FilterDialog(NavigationActivity.this, new OnDialogDismiss() {

						@Override
						public void onDialogDismiss() {
							displayView(10);
						}
					}).show();
				}
			});
		}
		return sortButton;
	}

	public LinearLayout getInfoAboutButton() {
		if (infoAboutButton == null) {
			infoAboutButton = (LinearLayout) findViewById(R.id.info_about);
		}
		return infoAboutButton;
	}

	public LinearLayout getSearchButton() {
		if (searchButton == null) {
			searchButton = (LinearLayout) findViewById(R.id.search_icon);
		}
		return searchButton;
	}

	public LinearLayout getMenuButton() {
		if (menuButton == null) {
			menuButton = (LinearLayout) findViewById(R.id.menu_button);
			// The listener is attached only on the first lookup, so repeated calls do not stack
			// listeners.
			menuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					drawerLayout.openDrawer(drawerList);
					// Track menu opening
					EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), NavigationActivity.this, "Menu: Menu Button");
				}
			});
		}
		return menuButton;
	}

	public LinearLayout getBackButton() {
		if (backButton == null) {
			backButton = (LinearLayout) findViewById(R.id.back_button);
		}
		return backButton;
	}

}
