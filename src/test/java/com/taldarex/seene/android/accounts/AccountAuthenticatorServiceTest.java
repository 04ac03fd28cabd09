/*
 * Checks the two answers getAuthToken gives for one account. While AccountManager has no entry for
 * the account, it returns a KEY_INTENT bundle that starts LoginActivity with the username filled
 * in. Once the account is stored with a password, it returns that password as the token.
 */
package com.taldarex.seene.android.accounts;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorServiceTest {

    @Test
    public void tokenIsTheStoredPasswordElseTheLoginScreenOpens() {
        Context context = RuntimeEnvironment.getApplication();
        AccountAuthenticatorService.Authenticator authenticator =
                new AccountAuthenticatorService.Authenticator(context);
        Account account = new Account("ada", AccountConstants.ACCOUNT_TYPE);

        Bundle login = authenticator.getAuthToken(null, account, AccountConstants.ACCOUNT_TYPE, null);
        Intent intent = login.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ada", intent.getStringExtra(LoginActivity.PARAM_USERNAME));

        // The order matters: the first call relies on the account being absent, and this is the
        // step that stores the password the second call reads back.
        AccountManager.get(context).addAccountExplicitly(account, "secret", null);
        Bundle token = authenticator.getAuthToken(null, account, AccountConstants.ACCOUNT_TYPE, null);
        assertEquals("secret", token.getString(AccountManager.KEY_AUTHTOKEN));
    }
}
