package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.RequestException;
import com.taldarex.seene.api.service.seene.UserService;

import java.io.IOException;

import timber.log.Timber;

/**
 * The app's accounts on the device (account type {@value AccountConstants#ACCOUNT_TYPE}) and the
 * active one among them, whose name is kept in the preferences.
 */
public class AccountUtils {

    private static final int HTTP_UNAUTHORIZED = 401;

    /**
     * Serializes updateAccount, so concurrent re-logins cannot invalidate each other's fresh
     * token.
     */
    private static final Object UPDATE_LOCK = new Object();

    private AccountUtils() {
    }

    /**
     * The active account, or null when none is chosen or it is no longer on the device.
     */
    public static Account getActiveAccount(Context context) {
        String name = getActiveAccountName(context);
        // An empty stored name counts as no active account.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // A name still in the preferences whose account was removed from the device yields null.
        for (Account account : getAccounts(AccountManager.get(context))) {
            if (name.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    public static String getActiveAccountName(Context context) {
        return PreferenceUtils.getActiveAccountName(context);
    }

    /**
     * Makes the named account the active one; null signs out.
     */
    public static void setActiveAccount(Context context, String accountName) {
        PreferenceUtils.setActiveAccountName(context, accountName);
    }

    public static boolean hasActiveAccount(Context context) {
        return getActiveAccount(context) != null;
    }

    /**
     * The username of the active account, or null when none is active.
     */
    public static String getLogin(Context context) {
        Account account = getActiveAccount(context);
        return account != null ? account.name : null;
    }

    /**
     * Whether the given user is the one signed in.
     */
    public static boolean isUser(Context context, User user) {
        String login = getLogin(context);
        // False when nobody is signed in or the user is null.
        return login != null && user != null && login.equals(user.getUsername());
    }

    /**
     * The active account. Without one, the user is asked to log in or sign up through the account
     * authenticator, and the account that adds becomes the active one. Blocks: call it off the
     * main thread.
     */
    public static Account getAccount(AccountManager manager, Activity activity)
            throws IOException, AccountsException {
        Account account = getActiveAccount(activity);
        if (account != null) {
            return account;
        }
        // With an activity given, the AccountManager starts the login screen itself. getResult
        // blocks until it ends and throws OperationCanceledException, an AccountsException, when
        // the user cancels.
        Bundle result = manager.addAccount(AccountConstants.ACCOUNT_TYPE, null, null, null,
                activity, null, null).getResult();
        String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(name)) {
            throw new AccountsException("No account was added");
        }
        setActiveAccount(activity, name);
        // Read back from the device, so the returned Account is one the AccountManager holds.
        account = getActiveAccount(activity);
        if (account == null) {
            throw new AccountsException("Account " + name + " is not on the device");
        }
        return account;
    }

    /**
     * An account of the app whose password this app may read, or null.
     */
    public static Account getPasswordAccessibleAccount(Activity activity) {
        AccountManager manager = AccountManager.get(activity);
        for (Account account : getAccounts(manager)) {
            try {
                // Only probes access. The value is thrown away, and the AccountManager throws
                // SecurityException for accounts of another authenticator.
                manager.getPassword(account);
                return account;
            } catch (SecurityException e) {
                Timber.d(e, "Password of %s is not accessible", account.name);
            }
        }
        return null;
    }

    /**
     * Logs the account in again with its stored password and keeps the fresh API token as the
     * account's auth token. Blocks: call it off the main thread.
     *
     * @return true when the account holds a fresh token
     */
    public static boolean updateAccount(Account account, Activity activity) {
        AccountManager manager = AccountManager.get(activity);
        synchronized (UPDATE_LOCK) {
            // Tokens are stored with the account type as their token type.
            String oldToken = manager.peekAuthToken(account, AccountConstants.ACCOUNT_TYPE);
            if (oldToken != null) {
                // The old token is invalidated before the re-login, so even when the re-login
                // fails it is no longer handed out.
                manager.invalidateAuthToken(AccountConstants.ACCOUNT_TYPE, oldToken);
            }
            String password = manager.getPassword(account);
            // Without a stored password no re-login is tried, and the account is left without a
            // token.
            if (TextUtils.isEmpty(password)) {
                return false;
            }
            try {
                UserService userService = new UserService(SeeneClients.newInstance(activity));
                User user = userService.authUser(account.name, password);
                // A missing user or an empty API token counts as a failed login.
                if (user == null || TextUtils.isEmpty(user.getApiToken())) {
                    return false;
                }
                manager.setAuthToken(account, AccountConstants.ACCOUNT_TYPE, user.getApiToken());
                return true;
            } catch (IOException e) {
                Timber.e(e, "Logging in again as %s failed", account.name);
                return false;
            }
        }
    }

    /**
     * Whether the exception is the web API's refusal of the request's credentials.
     */
    public static boolean isUnauthorized(Exception e) {
        // Only a RequestException with status 401 counts. Any other exception gives false.
        return e instanceof RequestException
                && ((RequestException) e).getStatus() == HTTP_UNAUTHORIZED;
    }

    private static Account[] getAccounts(AccountManager manager) {
        return manager.getAccountsByType(AccountConstants.ACCOUNT_TYPE);
    }
}
