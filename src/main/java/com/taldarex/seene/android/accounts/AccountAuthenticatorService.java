/*
 * Exposes the account authenticator to the account manager through the service binding. Operations
 * that need the user's credentials return a bundle carrying a login intent. The intent carries the
 * caller's response object so the login screen can answer the request itself. getAuthToken answers
 * directly once a password is stored, and the remaining operations give fixed answers.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the account type com.taldarex, declared in the manifest: adding an account,
 * or asking for the token of an account whose password is not stored, opens {@link LoginActivity}.
 * The token is the stored password, as LoginActivity hands it back.
 */
public class AccountAuthenticatorService extends Service {

    /**
     * Made in onCreate, which runs before any onBind.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the authenticator action gets the binder; any other action gets null.
        return AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())
                ? authenticator.getIBinder() : null;
    }

    static class Authenticator extends AbstractAccountAuthenticator {

        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * A null username, as addAccount passes, leaves the login form without a prefilled name.
         */
        private Bundle loginIntent(AccountAuthenticatorResponse response, String username,
                String authTokenType) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(LoginActivity.PARAM_USERNAME, username);
            intent.putExtra(LoginActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
            // The response travels in the intent so LoginActivity can answer the original caller
            // when it finishes.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            // Under KEY_INTENT the account manager receives an intent to start, not a finished
            // result.
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                String authTokenType, String[] requiredFeatures, Bundle options) {
            return loginIntent(response, null, authTokenType);
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) {
            String password = AccountManager.get(context).getPassword(account);
            // No stored password means there is nothing to hand out, so the user is sent to log
            // in.
            if (password == null) {
                return loginIntent(response, account.name, authTokenType);
            }
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            // The token is the stored password itself; authTokenType does not change the answer.
            result.putString(AccountManager.KEY_AUTHTOKEN, password);
            return result;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) {
            // Updating credentials always reopens the login screen, prefilled with the account
            // name.
            return loginIntent(response, account.name, authTokenType);
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                Bundle options) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                String[] features) {
            // The answer is false for every account and every list of features.
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
