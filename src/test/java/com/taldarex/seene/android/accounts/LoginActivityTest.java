/*
 * Runs sign-up, log-in and log-out through the screens, with the main looper paused so each step
 * advances only through Start's open, until and settle helpers. openTimelineDrawer starts the
 * launcher intent and returns the timeline's navigation drawer. submit then waits for the
 * LoginActivity intent, opens it, fills and sends the form, and waits for it to finish or show a
 * toast. The tests then check AccountManager, the active account name, UserStore and the drawer's
 * first item.
 */
package com.taldarex.seene.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Injector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.DatabaseHelper;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.scene.TimelineScenesActivity;
import com.taldarex.seene.android.ui.user.UserAccountViewActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneState;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.standin.ApiFill;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import roboguice.RoboGuice;

/**
 * Signing up, logging in and out through the screens, from the app's start: with no account, a
 * like or the drawer's log in opens LoginActivity through the account authenticator.
 */
@RunWith(StandInTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginActivityTest {

    private Application app;
    private AccountManager accountManager;
    /**
     * Set by openTimelineDrawer and read by submit, so submit only works after a call to
     * openTimelineDrawer in the same test.
     */
    private Activity timeline;

    @Before
    public void setUp() throws Exception {
        // Fresh sample content is filled before each test, and the walkthrough is marked done
        // before any screen opens.
        StandInTestRunner.fill();
        app = RuntimeEnvironment.getApplication();
        accountManager = AccountManager.get(app);
        PreferenceUtils.markWalkthroughDone(app);
    }

    private ListView openTimelineDrawer() throws Exception {
        // A launcher intent limited to the app's own package, as the system sends it when the app
        // starts.
        timeline = Start.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()), 3);
        return (ListView) timeline.findViewById(R.id.navdrawer);
    }

    /** Fills the form the authenticator opened, sends it and lets the request finish. */
    private Activity submit(boolean toLogIn, String email, String username, String password)
            throws Exception {
        // LoginActivity is started later, not within the click, so the test polls (at most 20
        // times) before taking the intent; getNextStartedActivity also removes it from the
        // shadow's queue.
        assertTrue(Start.until(() -> shadowOf(timeline).peekNextStartedActivity() != null, 20));
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final Activity login = Start.open(intent, 0);
        // The form is in sign-up mode as opened, which is why log-in callers pass an empty email;
        // tv_register switches it to log-in.
        if (toLogIn) {
            login.findViewById(R.id.tv_register).performClick();
        }
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_username)).setText(username);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        // The click sends the request; the outcome is not known until the wait below ends.
        login.findViewById(R.id.bt_auth).performClick();
        // Either outcome ends the wait: a finished activity means success, a toast means the
        // request was refused, and callers tell the two apart.
        assertTrue(Start.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 20));
        return login;
    }

    @Test
    public void signUpFromALikeStoresTheAccountAndTheLikeGoesThrough() throws Exception {
        Injector injector = RoboGuice.getInjector(app);
        // A pending scene saved locally before sign-up; the last assert shows signing up leaves it
        // in the database.
        injector.getInstance(DatabaseHelper.class).getSceneDao()
                .create(new Scene().setId("offline").setState(SceneState.PENDING));
        openTimelineDrawer();
        // Liking while logged out is what makes the authenticator start LoginActivity in this
        // test.
        timeline.findViewById(R.id.fab_like).performClick();
        Activity login = submit(false, "erin@example.com", "erin", "secret12");

        // The log-in finishes, the account's user row is stored and the like sent.
        final UserStore users = injector.getInstance(UserStore.class);
        final SceneService scenes = new SceneService(SeeneClients.newInstance(app));
        // The like is sent only after the log-in returns, so the wait lasts until the server lists
        // exactly one liked scene for the user id that UserStore now holds.
        assertTrue(Start.until(() -> login.isFinishing() && users.get("erin") != null
                && scenes.getUserLikedScenes(users.get("erin").getId()).size() == 1, 20));
        Account account = AccountUtils.getActiveAccount(app);
        assertEquals("erin", account.name);
        assertEquals("secret12", accountManager.getPassword(account));
        assertEquals("erin@example.com", accountManager.getUserData(account, SeeneAccount.PARAM_EMAIL));
        User erin = users.getCurrent();
        // The server id kept in the account's user data must match the id of the user UserStore
        // reports as current.
        assertEquals(accountManager.getUserData(account, SeeneAccount.PARAM_USER_ID),
                String.valueOf(erin.getId()));
        assertNotNull(injector.getInstance(DatabaseHelper.class).getSceneDao().queryForId("offline"));
    }

    @Test
    public void logInFromTheDrawerAsAUserTheTimelineShowedOpensTheOwnProfile() throws Exception {
        ListView drawer = openTimelineDrawer();
        // Logged out, the timeline loads the sample users' scenes first.
        assertTrue(Start.until(() -> !Collections.disjoint(Start.visibleTexts(timeline),
                Arrays.asList(ApiFill.USERNAMES)), 20));
        // While logged out, position 0 is the log-in item; after log-in the same slot holds the
        // profile item, as the asserts below check.
        drawer.performItemClick(null, 0, 0);
        submit(true, "", ApiFill.USERNAMES[1], ApiFill.PASSWORD);

        // The account name set active is the username typed, not the email.
        assertEquals(ApiFill.USERNAMES[1], AccountUtils.getActiveAccountName(app));
        assertEquals(app.getString(R.string.navdrawer_item_profile), drawer.getItemAtPosition(0));
        drawer.performItemClick(null, 0, 0);
        // A second click on position 0 now starts the own profile screen rather than
        // LoginActivity.
        final Activity profile = Start.open(shadowOf(timeline).getNextStartedActivity(), 0);
        assertTrue(profile instanceof UserAccountViewActivity);
        assertTrue(Start.visibleTexts(profile).toString(), Start.until(() ->
                Start.visibleTexts(profile).contains("Scenes by " + ApiFill.USERNAMES[1]), 20));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAddsNoAccount() throws Exception {
        openTimelineDrawer().performItemClick(null, 0, 0);
        // A wrong password must leave LoginActivity open with the error toast and add no account
        // of this type.
        Activity login = submit(true, "", ApiFill.USERNAMES[1], "wrong-password");

        assertEquals(app.getString(R.string.error_invalid_login_or_password),
                ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(0, accountManager.getAccountsByType(AccountConstants.ACCOUNT_TYPE).length);
    }

    @Test
    public void takenUsernameShowsTheStandInsError() throws Exception {
        openTimelineDrawer().performItemClick(null, 0, 0);
        // Signing up with the first sample username is refused; the server's message is shown as
        // the toast without change.
        submit(false, "another@example.com", ApiFill.USERNAMES[0], "secret12");

        assertEquals("Username has already been taken", ShadowToast.getTextOfLatestToast());
        assertNull(AccountUtils.getActiveAccount(app));
    }

    @Test
    public void logOutFromSettingsReturnsToTheLoggedOutTimeline() throws Exception {
        // Sets up a logged-in state by hand, with an account holding the third sample user's
        // password made active, and no LoginActivity involved.
        accountManager.addAccountExplicitly(new Account(ApiFill.USERNAMES[2],
                AccountConstants.ACCOUNT_TYPE), ApiFill.PASSWORD, null);
        AccountUtils.setActiveAccount(app, ApiFill.USERNAMES[2]);
        ListView drawer = openTimelineDrawer();
        // Settings is the drawer's last item.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
        Activity settings = Start.open(shadowOf(timeline).getNextStartedActivity(), 1);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.container);
        Preference logout = fragment.findPreference(app.getString(R.string.pref_key_logout));
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The logout preference is matched by identity among the list's items and clicked there;
        // if it were missing, nothing would be clicked and the asserts below would fail.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == logout) {
                list.performItemClick(null, i, 0);
            }
        }

        assertEquals(0, accountManager.getAccountsByType(AccountConstants.ACCOUNT_TYPE).length);
        assertNull(AccountUtils.getActiveAccountName(app));
        // Logging out starts the timeline again; resolveActivity turns that intent into the class
        // it opens.
        assertEquals(TimelineScenesActivity.class.getName(), shadowOf(settings)
                .getNextStartedActivity().resolveActivity(app.getPackageManager()).getClassName());
        // The drawer of the earlier timeline shows the log-in item again at position 0.
        assertEquals(app.getString(R.string.navdrawer_item_login), drawer.getItemAtPosition(0));
    }
}
