/*
 * Replaces AccountManager.addAccount in Robolectric tests by running the app's own authenticator
 * service on the main thread and completing a future from its response, while every other
 * AccountManager call keeps ShadowAccountManager's behavior.
 */
package com.taldarex.seene.host.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stands in for the device's account service when an app adds an account (Robolectric's own
 * AccountManager answers with a made-up account). As a device does, it binds the manifest's
 * account authenticator service for the account type, asks it to add an account and, when the
 * authenticator hands back a screen's intent, starts that screen from the calling activity; the
 * future completes with what the screen sends back through its AccountAuthenticatorResponse.
 */
@Implements(AccountManager.class)
public class ShadowDeviceAccountManager extends ShadowAccountManager {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(final String accountType,
            final String authTokenType, final String[] requiredFeatures,
            final Bundle addAccountOptions, final Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        final Future future = new Future(callback, handler);
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                final Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                if (intent != null && activity != null) {
                    new Handler(Looper.getMainLooper()).post(() -> activity.startActivity(intent));
                } else {
                    future.finish(result, null);
                }
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                // Only the cancel code gets its own exception here; the platform turns
                // ERROR_CODE_NETWORK_ERROR into an IOException, while this stub gives an
                // AuthenticatorException for that and for every other code.
                future.finish(null, code == AccountManager.ERROR_CODE_CANCELED
                        ? new OperationCanceledException(message) : new AuthenticatorException(message));
            }
        };
        // A service lives on the app's main thread: the request is made there.
        Runnable request = () -> bindAndAdd(accountType, authTokenType, requiredFeatures,
                addAccountOptions, response, future);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.run();
        } else {
            new Handler(Looper.getMainLooper()).post(request);
        }
        return future;
    }

    private static void bindAndAdd(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, IAccountAuthenticatorResponse response,
            Future future) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            if (!accountType.equals(authenticatorType(app, info))) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                ServiceController<? extends Service> service = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(info.serviceInfo.name), bind).create();
                // The device's account service holds this permission; the authenticator checks it.
                shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
                IAccountAuthenticator.Stub.asInterface(service.get().onBind(bind)).addAccount(
                        response, accountType, authTokenType, requiredFeatures, options);
                service.destroy();
            } catch (Exception e) {
                future.finish(null, new AuthenticatorException(e));
            }
            return;
        }
        future.finish(null, new AuthenticatorException("No authenticator for " + accountType));
    }

    private static String authenticatorType(Application app, ResolveInfo info) {
        int xml = info.serviceInfo.metaData == null ? 0
                : info.serviceInfo.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME);
        if (xml == 0) {
            return null;
        }
        try (XmlResourceParser parser = app.getResources().getXml(xml)) {
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            return parser.getAttributeValue(ANDROID_NS, "accountType");
        } catch (Exception e) {
            return null;
        }
    }

    /** The result of one request, handed to the callback on its handler (else the main thread). */
    private static class Future implements AccountManagerFuture<Bundle> {
        private final CompletableFuture<Bundle> result = new CompletableFuture<>();
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;

        Future(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        void finish(Bundle bundle, Exception e) {
            if (e != null ? result.completeExceptionally(e) : result.complete(bundle)) {
                if (callback != null) {
                    handler.post(() -> callback.run(this));
                }
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return result.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return result.isCancelled();
        }

        @Override
        public boolean isDone() {
            return result.isDone();
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            return getResult(Long.MAX_VALUE, TimeUnit.DAYS);
        }

        /**
         * Unlike the platform, which throws IllegalStateException when getResult is called on the
         * main thread before the result is ready, this stub makes no such check and simply waits.
         */
        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return result.get(timeout, unit);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof OperationCanceledException) {
                    throw (OperationCanceledException) e.getCause();
                }
                throw (AuthenticatorException) e.getCause();
            } catch (CancellationException | InterruptedException | TimeoutException e) {
                throw new OperationCanceledException(e);
            }
        }
    }
}
