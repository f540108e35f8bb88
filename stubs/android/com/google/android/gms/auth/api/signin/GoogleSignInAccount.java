package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a Google account (sign-in needs Google Play services, which can't be had here).
 * The stand-in account a sign-in answers with is set by a test or the start command.
 */
public class GoogleSignInAccount {

    private static GoogleSignInAccount standInAccount;

    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public static void setStandInAccount(GoogleSignInAccount account) {
        standInAccount = account;
    }

    public static GoogleSignInAccount getStandInAccount() {
        return standInAccount;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
