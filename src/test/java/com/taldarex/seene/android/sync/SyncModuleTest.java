/*
 * Builds a Guice injector from SyncModule plus a binding for the Application, and checks that the
 * UserService it provides calls the API as the active account. The test starts an ApiServer, fills
 * it and points SeeneClients at its URL through a system property. The @After method clears that
 * property and then stops the server.
 */
package com.taldarex.seene.android.sync;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Providers;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.api.standin.ApiServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncModuleTest {

    private ApiServer server;

    @After
    public void stopStandIn() {
        System.clearProperty(SeeneClients.SETTING_API_URL);
        // server is only set inside the test, so this relies on the test having got as far as
        // starting it.
        server.stop();
    }

    @Test
    public void servicesCallTheApiAsTheActiveAccount() throws IOException {
        // Port 0 lets the server take any free port; getUrl then gives the actual address used
        // below.
        server = ApiServer.start(0);
        ApiFill.fill(server.getUrl());
        System.setProperty(SeeneClients.SETTING_API_URL, server.getUrl());
        final Application application = RuntimeEnvironment.getApplication();
        // The account type is written out as a literal here, and the password comes from ApiFill
        // so the server accepts it.
        AccountManager.get(application).addAccountExplicitly(new Account("bob", "com.taldarex"), ApiFill.PASSWORD, null);
        AccountUtils.setActiveAccount(application, "bob");

        Injector injector = Guice.createInjector(new SyncModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(Application.class).toProvider(Providers.of(application));
            }
        });
        // getUser with no argument answers for whoever the client authenticates as, so the name
        // shows which account was used.
        assertEquals("bob", injector.getInstance(UserService.class).getUser().getUsername());
    }
}
