package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Google sign-in button: a plain button labelled "Sign in with Google".
 */
public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * Empty, as are setColorScheme and setScopes; Play services' button restyles itself with
     * these.
     */
    public void setSize(int size) {
    }

    public void setColorScheme(int colorScheme) {
    }

    public void setScopes(Scope[] scopes) {
    }
}
