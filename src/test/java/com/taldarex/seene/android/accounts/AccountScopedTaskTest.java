/*
 * Runs FollowUserTask while the active account holds a token the server never issued. It checks
 * that the task still follows the target user and that a new token replaces the old one. The setup
 * creates a user through UserService, then registers that user with AccountManager along with its
 * password and server id. It then marks the account active and stores the user's row in UserStore,
 * all before the task runs.
 */
package com.taldarex.seene.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;

import com.google.inject.Injector;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.core.user.FollowUserTask;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;

import roboguice.activity.RoboActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * An account-scoped task whose request is refused for a stale token: the account logs in again
 * with its stored password and the task runs once more.
 */
@RunWith(StandInTestRunner.class)
public class AccountScopedTaskTest {

    @Before
    public void fillStandIn() throws Exception {
        StandInTestRunner.fill();
    }

    @Test
    public void unauthorizedRunLogsInAgainAndRetriesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Injector injector = AppInjector.of(app);
        UserService anonymous = new UserService(SeeneClients.newInstance(app));
        User dave = anonymous.createUser("dave", "dave@example.com", "secret12");
        // The followed user is the first ApiFill sample user, fetched with the sample password;
        // the acting account belongs to the user just created.
        User alice = anonymous.authUser(ApiFill.USERNAMES[0], ApiFill.PASSWORD);

        Account account = new Account("dave", AccountConstants.ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(app);
        Bundle userData = new Bundle();
        // The server id is kept in the account's user data as a decimal string.
        userData.putString(SeeneAccount.PARAM_USER_ID, String.valueOf(dave.getId()));
        accountManager.addAccountExplicitly(account, "secret12", userData);
        // The token is set after the account exists, so AccountManager has an entry to attach it
        // to.
        accountManager.setAuthToken(account, AccountConstants.ACCOUNT_TYPE, "stale-token");
        AccountUtils.setActiveAccount(app, "dave");
        injector.getInstance(UserStore.class).createIfNotExists(dave);

        RoboActivity activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        User followed = new FollowUserTask(activity, alice).call();

        assertEquals(alice.getId(), followed.getId());
        assertEquals(Boolean.TRUE, followed.isFollowing());
        // peekAuthToken reads the cached token without prompting; any value other than the one set
        // above shows the task logged in again with the stored password.
        assertNotEquals("stale-token",
                accountManager.peekAuthToken(account, AccountConstants.ACCOUNT_TYPE));
    }
}
