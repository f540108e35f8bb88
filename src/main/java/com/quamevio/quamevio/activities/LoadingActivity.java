/*
 * Starts the app: logs an open event to two analytics libraries, then either refreshes the stored
 * active user or waits for a network connection before starting RetrieveIndependentDataService in
 * the foreground. After either path, validateWebLink hands an incoming link's URI to
 * dispatchDeepLink. That method either opens WelcomeActivity directly with a flag extra or runs
 * ShowCustomProgressBar. The task fills the bar, then its onPostExecute reads goToMixDetail and
 * mixIdFromEmail from the activity. With no active user it opens WelcomeActivity; otherwise it
 * opens the intent from RMRUtils.getIntent, with a redirectPage built from the intent extras.
 */
package com.quamevio.quamevio.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.Callback;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.service.RetrieveIndependentDataService;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.utils.RMRUtils;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

public class LoadingActivity extends BaseActivity {

    /**
     * Read only by ShowCustomProgressBar.onPostExecute when no active user exists: true adds the
     * mix id extras to the WelcomeActivity intent.
     */
    private boolean goToMixDetail = false;
    /**
     * Mix id from a link's query, or from extras on the progress path; when non-null,
     * onPostExecute passes it as mixFromEmail instead of category_id.
     */
    private String mixIdFromEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        FlurryAgent.logEvent("Opened App");
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanel.track("Opened App");

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        QuameVioDb quameVioDb = QuameVioDb.getInstance();
        // A stored active user picks the path: with one, its data is refreshed from the API before
        // the link is handled; without one, a network connection is required first.
        RMRUser user = quameVioDb.getActiveUser(getContentResolver());

        if (user != null) {
            // Link handling sits inside this callback, so it waits for getUserInfo, while the
            // service start below does not.
            APIUtils.getUserInfo(LoadingActivity.this, true, new Callback<RMRUser>() {
                @Override
                public void call(RMRUser user) {
                    Log.d("RMR", "In LoadingScreen");
                    Log.d("RMR", user + "");
                    DateTime dateTime = new DateTime(user.getExpireDate());
                    // Moves the expiry forward by whole calendar months: 2 prepaid months shift
                    // the stored expiry two months later, with Joda clamping to the month's last
                    // day when the day does not exist.
                    long newExpiredDate = dateTime.plusMonths(user.getPrepaidMonths()).getMillis();
                    user.setExpireDate(newExpiredDate);
                    QuameVioDb quameVioDb = QuameVioDb.getInstance();
                    // Stores the refreshed user first, then marks it active by id.
                    quameVioDb.addUser(getContentResolver(), user);
                    quameVioDb.setUserActive(getContentResolver(), user.getUserId());
                    validateWebLink();
                }
            });
            startRetrievingIndependentData();
        } else {
            checkInternetAndProceed();
        }
    }

    /**
     * Retry calls this method again until a connection exists, and Later closes the activity; the
     * dialog is not cancelable, so one of the two buttons must be pressed.
     */
    private void checkInternetAndProceed() {
        if (RMRUtils.hasNetworkConnection(getActivity())) {
            startRetrievingIndependentData();
            validateWebLink();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.internet_connection_required))
                    .setMessage(getResources().getString(R.string.internet_connection_message))
                    .setPositiveButton(getResources().getString(R.string.retry),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkInternetAndProceed();
                                }
                            }
                    ).setNegativeButton(getResources().getString(R.string.later),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();

                        }
                    }
            ).setCancelable(false)
                    .create()
                    .show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets a 60000 ms (one minute) continuation window before ending the session, so a return
        // within it resumes the same session.
        FlurryAgent.setContinueSessionMillis(60000);
        FlurryAgent.onEndSession(this);
    }

    private void startRetrievingIndependentData() {
        Intent intent = new Intent(this, RetrieveIndependentDataService.class);
        // startForegroundService lets the service start from the background on newer Android
        // versions, where the service must then call startForeground.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Every branch does exactly one thing: it opens WelcomeActivity with one flag extra and
     * finishes this activity, or it runs ShowCustomProgressBar.
     */
    private void dispatchDeepLink(Uri mixUrl){

        // The host selects the target. For example, a link with host "search" and query
        // "?category_id=7" gives page 4. A missing host or "open" goes straight to the progress
        // bar. Any other host leaves page at -1 and falls back to the progress bar.
        String path = mixUrl.getHost();

        if(path == null || path.equals("open")){
            goToMixDetail = true;
            new ShowCustomProgressBar(((LoadingActivity)getActivity())).execute();
            return;
        }

        Intent intent = new Intent(this, WelcomeActivity.class);

        // -1 stands for an unrecognised host and reaches the default branch.
        int page = -1;
        switch (path){
            case "mix":
                page = 0;
                break;
            case "share":
                page = 1;
                break;
            case "redeem":
                page = 2;
                break;
            case "free-trial":
                page = 3;
                break;
            case "search":
                page = 4;
                break;
        }

        String id = "";

        switch (page) {
            case 0:
                id = mixUrl.getQueryParameter("id");
                // Stored before the checks so onPostExecute can pass the id on if the progress
                // path is taken.
                this.mixIdFromEmail = id;
                // A mix link with a missing or empty id falls back to the progress bar.
                if (id != null && !id.equals("")) {
                    // When the mix info already exists locally the mix detail opens at once;
                    // otherwise the progress path runs and opens it later from the stored id.
                    if (RMRUtils.mixInfoExists(this, mixIdFromEmail)) {
                        intent.putExtra("mixFromEmail", mixIdFromEmail);
                        intent.putExtra("toMixDetail", true);
                        startActivity(intent);
                        LoadingActivity.this.finish();
                        // Called right after finish so the slide animation applies to this exit.
                        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }else {
                        goToMixDetail = true;
                        new ShowCustomProgressBar(((LoadingActivity)getActivity())).execute();
                    }

                    Log.v("Mix ID Encoded", mixIdFromEmail);
                } else {
                    goToMixDetail = false;
                    new ShowCustomProgressBar(((LoadingActivity)getActivity())).execute();
                }
                break;
            case 1:
                intent.putExtra("toShareScreen", true);
                startActivity(intent);
                LoadingActivity.this.finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            case 2:
                intent.putExtra("toRedeemScreen", true);
                startActivity(intent);
                LoadingActivity.this.finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            case 3:
                intent.putExtra("toFreeTrial", true);
                startActivity(intent);
                LoadingActivity.this.finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            case 4:
                intent.putExtra("toSearchScreen", true);
                // The substring test ensures the query holds category_id, so get(0) has an
                // element; with category_id=7&category_id=9 the first value, 7, is passed.
                if(mixUrl.toString().contains("?category_id=")) {
                    String category_id = mixUrl.getQueryParameters("category_id").get(0);
                    intent.putExtra("category_id", category_id);
                }
                startActivity(intent);
                LoadingActivity.this.finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
            default:
                goToMixDetail = false;
                new ShowCustomProgressBar(((LoadingActivity)getActivity())).execute();
                break;
        }

    }

    private void validateWebLink() {
        // getIntent reflects the latest intent, because onNewIntent calls setIntent.
        Uri mixUrl = getIntent().getData();
        if (mixUrl != null) {
            dispatchDeepLink(mixUrl);

        } else {
            // With no link, an instance that is not the task root just closes, returning to the
            // screen below it; only the task root shows the progress bar.
            if(!isTaskRoot()) {
                finish();
            } else {
                goToMixDetail = false;
                new ShowCustomProgressBar(((LoadingActivity)getActivity())).execute();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first launch intent, and
        // validateWebLink and onPostExecute would miss a later link.
        setIntent(intent);
    }

    /**
     * Static, and it holds the activity only through a weak reference, so a finished or collected
     * activity makes onPostExecute do nothing.
     */
    public static class ShowCustomProgressBar extends AsyncTask<Void, Integer, Boolean> {

        private WeakReference<com.quamevio.quamevio.activities.LoadingActivity> reference;
        private WeakReference<ProgressBar> progressBarRef;
        private int myProgress = 0;

        /**
         * Needs setContentView to have run, since it looks up progressBar1 and resets both
         * progress values to 0 before the task starts.
         */
        private ShowCustomProgressBar(com.quamevio.quamevio.activities.LoadingActivity context) {
            reference = new WeakReference<>(context);
            ProgressBar pb = context.findViewById(R.id.progressBar1);
            pb.setProgress(0);
            pb.setSecondaryProgress(0);
            progressBarRef = new WeakReference<>(pb);
        }

        @Override
        protected void onPostExecute(Boolean s) {

            com.quamevio.quamevio.activities.LoadingActivity loadingActivity = reference.get();
            // Skips navigation if the activity was collected or is finishing; the isDestroyed
            // check runs only when RMRUtils.hasJellybeansMR1 is true.
            if (loadingActivity != null && !loadingActivity.isFinishing() && !(RMRUtils.hasJellybeansMR1() && loadingActivity.isDestroyed())) {
                // false from doInBackground means no activity or no active user, so
                // WelcomeActivity opens, carrying the mix extras only when goToMixDetail is set.
                if(!s){
                    Intent intent = new Intent(loadingActivity, WelcomeActivity.class);
                    if(loadingActivity.goToMixDetail) {
                        intent.putExtra("mixFromEmail", loadingActivity.mixIdFromEmail);
                        intent.putExtra("toMixDetail", true);
                    }
                    loadingActivity.startActivity(intent);
                    loadingActivity.finish();
                    loadingActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    return;
                }
                // redirectPage comes from the first matching flag extra in the order below, and
                // stays 0 with no extras; for example, toSearchScreen with category_id 7 gives
                // redirectPage 5 and category_id 7.
                int redirectPage = 0;
                String category_id = null;

                Bundle extras = loadingActivity.getIntent().getExtras();
                if(extras != null){
                    if(extras.containsKey("toMixDetail")){
                        // Overwrites any id from a link with the extra's value, or with an empty
                        // string when the key is absent.
                        loadingActivity.mixIdFromEmail = extras.getString("mixFromEmail", "");
                        redirectPage = 1;
                    }
                    else if(extras.containsKey("toShareScreen")){
                        redirectPage = 2;
                    }
                    else if(extras.containsKey("toRedeemScreen")){
                        redirectPage = 3;
                    }
                    else if(extras.containsKey("toFreeTrial")){
                        redirectPage = 4;
                    }
                    else if(extras.containsKey("toSearchScreen")){
                        if(extras.containsKey("category_id")) {
                            category_id = extras.getString("category_id");
                        }
                        redirectPage = 5;
                    }
                }

                Bundle args = new Bundle();
                // A non-null mix id wins over category_id, so at most one of the two is passed.
                if (loadingActivity.mixIdFromEmail != null) args.putString("mixFromEmail", loadingActivity.mixIdFromEmail);
                else if (category_id != null) args.putString("category_id", category_id);
                args.putInt("redirectPage", redirectPage);

                loadingActivity.startActivity(RMRUtils.getIntent(loadingActivity, args));

                loadingActivity.finish();
                loadingActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The loop polls the clock without sleeping; 100 steps of at least 8 ms each keep the
            // bar on screen for roughly 0.8 s or more.
            long startTime = DateTime.now().getMillis();

            // Advance the progress bar by one step every 8 ms until it is full
            while (myProgress < 100) {
                if (DateTime.now().getMillis() - startTime < 8) continue;
                myProgress = ++myProgress;
                publishProgress(myProgress);
                startTime = DateTime.now().getMillis();
            }
            // Checked on the background thread after the bar is full; the result picks the branch
            // in onPostExecute.
            boolean ready = (reference.get() != null && QuameVioDb.getInstance().getActiveUser(reference.get().getContentResolver()) != null);
            return ready;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Once the bar has been collected, for example after the activity is gone, updates are
            // dropped.
            if (progressBarRef.get() != null) {
                progressBarRef.get().setProgress(values[0]);
                progressBarRef.get().setSecondaryProgress(values[0]);
            }
        }
    }

}
