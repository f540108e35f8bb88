/*
 * Sends an entered email address to the server's forgot-password endpoint. The address is trimmed
 * and checked locally first, and an invalid one stops there with a toast. On success the user is
 * told to check their inbox and is sent back to login; on failure the server's error message is
 * shown, or a generic one when there is none. The back button always opens a new login screen and
 * finishes this one.
 */
package com.quamevio.quamevio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to email a password reset link to the account's address; back returns to login.
 */
public class ForgotPasswordActivity extends BaseActivity {

    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailEditText = (EditText) findViewById(R.id.reg_email);
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailEditText.getText().toString().trim();
                if (!StringUtil.isValidEmail(email)) {
                    RMRUtils.showToast(getActivity(), "Please enter a valid email address.");
                    return;
                }
                // The anonymous subclass supplies the URL, the POST body and the response parsing
                // for this one request.
                StringVolleyTask<String> task = new StringVolleyTask<String>(com.android.volley.Request.Method.POST,
                        getActivity(), new TaskListener<String>() {
                    @Override
                    public void onTaskSuccess(String result) {
                        RMRUtils.showToast(getActivity(), "Check your inbox for a link to reset your password.");
                        // Success reuses the back handling, so it also lands on the login screen.
                        onBackPressed();
                    }

                    @Override
                    public void onTaskFailure(Exception reason) {
                        // A failure with no exception or no message falls back to the generic
                        // text.
                        RMRUtils.showToast(getActivity(), reason != null && reason.getMessage() != null
                                ? reason.getMessage() : "Something went wrong, please try again.");
                    }

                    @Override
                    public void onTaskCancelled() {
                    }
                }) {
                    @Override
                    protected String getRequestUrl() {
                        return "https://api.stridebeat.example/2.9/forgot_password?json=1";
                    }

                    @Override
                    protected Map<String, String> getHttpEntity() {
                        Map<String, String> params = new HashMap<>();
                        // The trimmed address captured when the button was pressed is the only
                        // body field.
                        params.put("email", email);
                        return params;
                    }

                    @Override
                    protected String parseResponse(String rawResult) {
                        // The raw body is passed through unchanged; the success handler does not
                        // read it.
                        return rawResult;
                    }
                };
                task.setShouldBeCached(false);
                task.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts the login screen anew rather than returning to whatever was underneath.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
