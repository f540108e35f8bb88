package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook login manager: logging out forgets the stand-in account.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
