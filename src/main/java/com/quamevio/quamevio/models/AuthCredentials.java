package com.quamevio.quamevio.models;

/**
 * The answer to a login: the id of the user, and the server's whole answer, which also says
 * where the account was registered.
 */
public class AuthCredentials {

    private final int userId;
    private final String result;

    public AuthCredentials(int userId, String result) {
        this.userId = userId;
        this.result = result;
    }

    public int getUserId() {
        return userId;
    }

    public String getResult() {
        return result;
    }
}
