/*
 * Asks the user to confirm logging out. Cancel only closes the dialog. Confirm logs the user out
 * in the local database, resets the stored filters, last-played mix, downloading list and custom
 * sort, and stops the playback service if it is running. It then logs out of the Facebook login
 * SDK, opens WelcomeActivity and finishes the host activity with a slide transition.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.facebook.login.LoginManager;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.WelcomeActivity;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.ServiceUtil;

public class LogoutDialog extends Dialog {
    private final QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    private Context context;

    public LogoutDialog(Context context) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));

            // setStatusBarColor exists only from Lollipop on, hence the guard. The value given is
            // fully transparent.
            if (RMRUtils.hasLollipop())
                window.setStatusBarColor(0x00000000);

        }

        setContentView(R.layout.dialog_logout);

        findViewById(R.id.cancel_button_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRMRDbHelper.logout(context.getContentResolver());
                RMRPreferences.clearFilters(context);
                RMRPreferences.setLastPlayedMix(context, "");
                RMRPreferences.setDownloadingMixes(context, "");
                RMRPreferences.setUserCustomSort(context, "");
                // The service is stopped only when it is running, so playback does not continue
                // after logout.
                if (ServiceUtil.isServiceRunning(context, RMRPlaybackService.class)) {
                    context.stopService(new Intent(context, RMRPlaybackService.class));
                }
                LoginManager.getInstance().logOut();



                dismiss();

                // context is cast to Activity to finish it and set the transition, so this dialog
                // must be created with an Activity context.
                Intent intent = new Intent(context, WelcomeActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });
    }
}
