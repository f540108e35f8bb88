/*
 * Gives the sync framework a fixed account name and type, and binds an authenticator that does no
 * account work. getAccount builds a new Account from the two constants on each call. onCreate must
 * run before onBind, because onBind reads the authenticator that onCreate creates.
 */
package com.quamevio.quamevio.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The service behind the local account the sync adapter runs under. The account needs no
 * credentials, so the authenticator supports no operation.
 */
public class GenericAccountService extends Service {

    public static final String ACCOUNT_TYPE = "com.quamevio.quamevio";
    public static final String ACCOUNT_NAME = "Quamevio";

    /**
     * Created once in onCreate and kept, so every bind returns the binder of the same
     * authenticator.
     */
    private Authenticator authenticator;

    /**
     * Account equality compares name and type, so the results of separate calls are equal and can
     * be treated as one account.
     */
    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Every operation other than addAccount and confirmCredentials throws
            // UnsupportedOperationException, since this account has nothing to edit or
            // authenticate.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // Returns null instead of throwing, so an add request ends without a result bundle
            // rather than failing.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            // Like addAccount, returns null, so a confirm request gets no result and no exception.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
