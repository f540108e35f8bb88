package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's access token (sign-in needs Facebook's servers, which can't be
 * had here). The current token is the local stand-in account: a test or the start command sets it,
 * with the profile the Graph "me" request answers with.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }
}
