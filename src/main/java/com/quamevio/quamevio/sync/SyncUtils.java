package com.quamevio.quamevio.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SyncUtils {
	/**
	 * The period is in seconds, as addPeriodicSync expects: 60 * 30 = 1800 seconds.
	 */
	private static final long SYNC_FREQUENCY = 60 * 30;  // 30 minutes (60 seconds * 30)
	private static final String CONTENT_AUTHORITY = "com.quamevio.quamevio.provider.RMRProvider";
	private static final String PREF_SETUP_COMPLETE = "setup_complete";

	/**
	 * Create a new dummy account for the sync adapter
	 *
	 * @param context The application context
	 */
	public static void createSyncAccount(Context context) {
		boolean newAccount = false;
		boolean setupComplete = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);

		// Create account, if it's missing. (Either first run, or user has deleted account.)
		Account account = GenericAccountService.getAccount();
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account already exists. The sync settings
		// below are therefore applied only when the account is first created or re-created.
		if (accountManager.addAccountExplicitly(account, null, null)) {
			//noinspection ResourceType
			ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
			ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
			ContentResolver.addPeriodicSync(account,CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
			newAccount = true;
		}

    // Schedule an initial sync if we detect problems with either our account or our local data
    // has been deleted. (Note that it's possible to clear app data WITHOUT affecting the account
    // list, so wee need to check both.)
    if (newAccount || !setupComplete) {
      triggerRefresh();
      // The flag is saved after the refresh is requested. Later calls skip the initial sync until
      // app data is cleared or the account is re-added.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SETUP_COMPLETE, true).apply();
    }
  }

  /**
   * The manual and expedited extras ask the sync framework to run this sync now instead of waiting
   * for the periodic schedule.
   */
  public static void triggerRefresh() {
    Bundle b = new Bundle();
    b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
    b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
    ContentResolver.requestSync(GenericAccountService.getAccount(), CONTENT_AUTHORITY, b);
  }
}
