/*
 * Holds where to send the user after signing in on the login and register screens, and finishes a
 * partner sign-in. onCreate reads the launch extras into the redirect fields, and the callback
 * later uses them when it starts the next screen. A partner user passed to the callback has its
 * expiry extended by its prepaid months, is saved and made active, and the next screen opens only
 * after the user info and recommended mixes fetch reports back. The tracked progress dialog is
 * replaced or hidden so at most one stays referenced.
 */
package com.quamevio.quamevio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.Callback;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;

import org.joda.time.DateTime;

/**
 * Base of the login and register screens: keeps where to go after signing in, and finishes a
 * partner (OAuth) sign-in.
 */
public class BaseIFitActivity extends BaseActivity {

    /**
     * The only redirectPage value that opens a mix from an email link.
     */
    public static final int MIX = 1;

    protected QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    protected boolean goToMixDetail = false;
    protected String mixIdFromEmail;
    protected int redirectPage = 0;
    private ProgressDialog progressDialog;

    /**
     * Receives the user of a partner sign-in, or null when it failed.
     */
    protected final Callback<RMRUser> callback = new Callback<RMRUser>() {
        @Override
        public void call(RMRUser user) {
            hideProgressDialog();
            // A user id of -1 counts as a failed sign-in just like a null user.
            if (user == null || user.getUserId() == -1) {
                showToast("Something went wrong signing in, please try again.");
                return;
            }
            DateTime expireDate = new DateTime(user.getExpireDate());
            // Two prepaid months move the expiry two calendar months later; zero months leaves it
            // as it was.
            user.setExpireDate(expireDate.plusMonths(user.getPrepaidMonths()).getMillis());
            mRMRDbHelper.addUser(getContentResolver(), user);
            // The user is saved and marked active before the follow-up fetch starts.
            mRMRDbHelper.setUserActive(getContentResolver(), user.getUserId());
            APIUtils.fetchUserInfoAndRecommendedMixes(getActivity(), new Callback<Boolean>() {
                @Override
                public void call(Boolean success) {
                    // The bundle stays null unless the launch asked for a mix and gave a non-empty
                    // id.
                    Bundle bundle = null;
                    if (goToMixDetail && StringUtil.isNotEmpty(mixIdFromEmail)) {
                        bundle = new Bundle();
                        bundle.putString("mixFromEmail", mixIdFromEmail);
                        bundle.putInt("redirectPage", redirectPage);
                    }
                    Intent intent = RMRUtils.getIntent(getActivity(), bundle);
                    // A null intent leaves the user on this screen with nothing started.
                    if (intent != null) {
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            redirectPage = extras.getInt("redirectPage", 0);
            if (redirectPage == MIX) {
                // An absent id defaults to empty, which the check in the callback treats as no
                // redirect.
                mixIdFromEmail = extras.getString("mixFromEmail", "");
                goToMixDetail = true;
            }
        }
    }

    /**
     * The partner page redirected back with an error instead of a code.
     */
    protected void processUrlError(String url) {
        String description = RMRUtils.getParameter(url, "error_description");
        showToast(StringUtil.isNotEmpty(description) ? description : "The partner sign-in was not completed.");
    }

    @Override
    public ProgressDialog showProgressDialog(String message) {
        // Any earlier dialog is dismissed first, so replacing it does not leave an untracked
        // spinner on screen.
        hideProgressDialog();
        progressDialog = super.showProgressDialog(message);
        return progressDialog;
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing.
        progressDialog = null;
    }

    protected void showToast(String message) {
        RMRUtils.showToast(this, message);
    }

    protected void showToast(String message, boolean longLength) {
        RMRUtils.showToast(this, message, longLength);
    }
}
