package com.taldarex.seene.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.taldarex.seene.android.accounts.AccountConstants;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.accounts.SeeneAccount;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.api.standin.ApiServer;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric's runner with the web API stand-in: before Robolectric creates the app (whose
 * injector builds the API client), it starts an empty stand-in on 127.0.0.1 for each test class
 * (so that what one class changes on it never reaches another) and points the app's
 * {@code seene.api.url} setting at it. {@link #fill()}, called from a test, fills it once with its
 * sample content (through the app's API client, which runs in Robolectric's sandbox only).
 */
public class StandInTestRunner extends RobolectricTestRunner {

    private static ApiServer apiServer;

    public StandInTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    public void run(RunNotifier notifier) {
        try {
            // This runs before super.run creates the app for each test, so the URL property is
            // already set when the injector builds the client.
            startApi();
        } catch (Exception e) {
            // run cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
        super.run(notifier);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return FreshProcess.class;
    }

    /**
     * Each test starts as a fresh process of the app would, in Robolectric's sandbox: the support
     * FileProvider's static cache of roots, made from the data directory of the test that first
     * shared a file, is emptied, as Robolectric gives each test a new data directory; so are
     * ORMLite's static DAO and object caches, which would hand a row of an earlier test's database
     * (another stand-in user under the same id) to this test's DAOs.
     */
    public static class FreshProcess extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // The field is read by name through reflection. The map is cleared in place, not
            // replaced.
            Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
            roots.clear();
            BaseDaoImpl.clearAllInternalObjectCaches();
            DaoManager.clearCache();
            // Caches are cleared before the default lifecycle prepares the test.
            super.beforeTest(method);
        }
    }

    private static synchronized void startApi() throws Exception {
        // The previous class's server is stopped, so each class gets an empty one.
        if (apiServer != null) {
            apiServer.stop();
        }
        // Port 0 takes any free port; the URL carries the port chosen.
        apiServer = ApiServer.start(0);
        // The fill mark is cleared so that fill() fills this new, empty server.
        System.clearProperty("seene.api.filled");
        System.setProperty(SeeneClients.SETTING_API_URL, apiServer.getUrl());
    }

    /**
     * Fills the stand-in with its sample content once per test class; the mark is a system property, as
     * the sandbox loads this class apart from the runner.
     */
    public static synchronized void fill() throws Exception {
        // System properties are shared by the whole JVM, so the mark set inside the sandbox is
        // seen by the runner's code too.
        if (System.getProperty("seene.api.filled") == null) {
            ApiFill.fill(System.getProperty(SeeneClients.SETTING_API_URL));
            System.setProperty("seene.api.filled", "true");
        }
    }

    /**
     * Adds the stand-in user's account (password {@link ApiFill#PASSWORD}) the way LoginActivity
     * does after a log-in: on the device, as the active account, and as the stored current user.
     */
    public static User logIn(Application app, User user) throws Exception {
        Bundle userData = new Bundle();
        userData.putString(SeeneAccount.PARAM_EMAIL, user.getEmail());
        userData.putString(SeeneAccount.PARAM_USER_ID, String.valueOf(user.getId()));
        // The account name is the username; the user data holds the email and the id as a string.
        AccountManager.get(app).addAccountExplicitly(
                new Account(user.getUsername(), AccountConstants.ACCOUNT_TYPE), ApiFill.PASSWORD, userData);
        AccountUtils.setActiveAccount(app, user.getUsername());
        // createIfNotExists keeps a single row if the same user logs in twice.
        AppInjector.of(app).getInstance(UserStore.class).createIfNotExists(user);
        return user;
    }
}
