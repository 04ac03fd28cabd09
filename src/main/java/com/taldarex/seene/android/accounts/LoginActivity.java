/*
 * Lets a user log in to an existing account or sign up for a new one, records the result in the
 * device's AccountManager, and hands it back to the account framework. onCreate reads the
 * username, token type and confirm flag from the launching intent and binds the views. onResume
 * picks the form mode and may finish at once with a stored password. A submit from the button or
 * the keyboard's Done action runs the validator, and its success starts a background task that
 * calls the user service and adds or updates the device account. The task's outcome reaches
 * onAuthenticationResult, which either finishes with a result intent or shows an error toast.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.events.CurrentUserChangedEvent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.OnboardingEvent;
import com.taldarex.seene.android.persistence.SceneMover;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.util.LightProgressDialog;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.RequestException;
import com.taldarex.seene.api.service.seene.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

import timber.log.Timber;

/**
 * Activity to handle user login, registration and forgot password.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements Validator.ValidationListener {

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
    /**
     * Periodic sync interval in seconds: 8 * 60 * 60 = 28800, passed to addPeriodicSync.
     */
    private static final long SYNC_PERIOD = 8 * 60 * 60; // Eight hours

    private static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";

    private Validator validator;

    /**
     * The Saripaar order values 1 to 7 set the sequence in which checks run across the three
     * fields; onValidationFailed receives a single failed view and rule.
     */
    @Email(messageResId = R.string.error_email_invalid, order = 2)
    @Required(messageResId = R.string.error_email_required, order = 1)
    AutoCompleteTextView etEmail;

    /**
     * The username may hold only word characters (letters, digits, underscore) and must be 3 to 15
     * long; for example "ab" fails the length rule and "a-b" fails the pattern.
     */
    @Regex(messageResId = R.string.error_username_invalid, pattern = "^[\\w]+$", order = 4)
    @Required(messageResId = R.string.error_username_required, order = 3)
    @TextRule(minLength = 3, maxLength = 15, messageResId = R.string.error_username_length, order = 5)
    EditText etUsername;

    /**
     * The password needs at least six characters and has no upper limit.
     */
    @Required(messageResId = R.string.error_password_required, order = 6)
    @TextRule(minLength = 6, messageResId = R.string.error_password_length, order = 7)
    EditText etPassword;

    Button btAuth;

    TextView tvRegister;

    TextView tvForgot;

    ImageView ivLogo;

    TextView tvLegal;

    View emailContainer;

    /** Was the original caller asking for an entirely new account? */
    protected boolean addAccountToDevice = false;

    /**
     * Kept in a field so the progress dialog's cancel listener can cancel the running request.
     */
    private RoboAsyncTask<User> authenticationTask;

    private String authTokenType;

    /**
     * If set we are just checking that the user knows their credentials.
     */
    private boolean confirmCredentials = false;

    private String email;

    private String password;

    /**
     * True while the form is in sign-up mode. It starts equal to addAccountToDevice, but
     * onRegisterClick toggles only this flag.
     */
    private boolean createNewAccountOnline = true;

    private String username;

    private AccountManager accountManager;

    /**
     * Enables automatic and periodic sync for the given account.
     */
    public static void configureSyncFor(Account account) {
        Timber.d("Configuring account sync");
        // A value of 1 marks the account syncable for the authority; automatic sync is then
        // enabled and a periodic sync with empty extras runs every SYNC_PERIOD seconds.
        ContentResolver.setIsSyncable(account, "com.taldarex.seene.android.sync", 1);
        ContentResolver.setSyncAutomatically(account, "com.taldarex.seene.android.sync", true);
        ContentResolver.addPeriodicSync(account, "com.taldarex.seene.android.sync", new Bundle(), SYNC_PERIOD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is sized before super.onCreate and setContentView, so the layout is attached
        // to a window that already has its final size.
        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);

        accountManager = AccountManager.get(this);
        final Intent intent = getIntent();
        username = intent.getStringExtra(PARAM_USERNAME);
        authTokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
        // A missing username means a new account, so both the device-add flag and the sign-up flag
        // start true. An empty string leaves both flags false, yet the field below stays editable,
        // because isEmpty treats it like null.
        addAccountToDevice = username == null;
        createNewAccountOnline = username == null;
        confirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);

        // For an existing account, show its username and lock the field.
        if (!TextUtils.isEmpty(username)) {
            etUsername.setText(username);
            etUsername.setEnabled(false);
            etUsername.setFocusable(false);
        }

        // HTML content
        tvForgot.setText(Html.fromHtml(getString(R.string.link_forgot_password)));
        tvForgot.setMovementMethod(LinkMovementMethod.getInstance());
        tvLegal.setText(Html.fromHtml(getString(R.string.description_signup_legal)));
        tvLegal.setMovementMethod(LinkMovementMethod.getInstance());

        // Email suggestions are the names of the device's Google accounts.
        etEmail.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getEmailAddresses()));
        ivLogo.setColorFilter(getResources().getColor(R.color.theme_primary));

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so a toggled mode survives a pause and the matching
        // onboarding prompt event is published again.
        updateFormMode();

        // If an account with an accessible password already exists on the device, log in with it.
        if (addAccountToDevice) {
            // When adding an account while the device already holds one whose password can be
            // read, finishLogin returns that account to the caller and closes the activity without
            // using the form.
            Account account = AccountUtils.getPasswordAccessibleAccount(this) ;
            if (account != null && !TextUtils.isEmpty(account.name)) {
                String password = AccountManager.get(this).getPassword(account);
                if (!TextUtils.isEmpty(password)) {
                    finishLogin(account.name, password);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onLoginClick(View v) {
        validator.validate();
    }

    @SuppressWarnings("unused")
    public boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only the keyboard's Done action submits; returning false for other actions leaves them
        // to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validator.validate();
            handled = true;
        }

        return handled;
    }

    @SuppressWarnings("unused")
    public void afterTextChanged(Editable editable) {

    }

    @SuppressWarnings("unused")
    public void onRegisterClick(View v) {
        // Switches between sign-up and login mode. addAccountToDevice stays unchanged, so a new
        // device account is still added after either flow.
        createNewAccountOnline = !createNewAccountOnline;
        updateFormMode();
    }

    @Override
    public void onValidationSucceeded() {
        attemptAuth();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        // A failed EditText gets focus and an inline error; any other view gets a toast with the
        // same message.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            ToastUtils.show(this, message);
        }
    }

    private void updateFormMode() {
        // Sign-up mode shows the email field and legal text, labels the main button as sign up,
        // and lets tvRegister switch back to login. Login mode hides both views and swaps the two
        // labels.
        if (createNewAccountOnline) {
            UIUtils.setGone(emailContainer, false);
            UIUtils.setGone(tvLegal, false);
            etEmail.requestFocus();
            tvRegister.setText(getString(R.string.button_login));
            btAuth.setText(getString(R.string.button_signup));
            eventBus.publish(EventQueue.ONBOARDING, OnboardingEvent.signUpPrompt());
        } else {
            UIUtils.setGone(emailContainer, true);
            UIUtils.setGone(tvLegal, true);
            tvRegister.setText(getString(R.string.button_signup));
            btAuth.setText(getString(R.string.button_login));
            eventBus.publish(EventQueue.ONBOARDING, OnboardingEvent.logInPrompt());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Tapping a link in tvForgot or tvLegal opens an ACTION_VIEW intent. Adding
        // CATEGORY_BROWSABLE limits the targets to activities that accept browsable intents.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        super.startActivity(intent);
    }

    private void setupFloatingWindow() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window takes 80% of each display dimension, so a 1080x1920 display gives an 864x1536
        // window, and the content behind it is dimmed to 0.7.
        params.width = (int)(width * 0.8f);
        params.height = (int)(height * 0.8f);
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        // Assigning flags replaces any flags already in the attributes instead of adding to them.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(null);
    }

    private boolean shouldBeFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue floatingWindowFlag = new TypedValue();
        boolean isFloatingWindow;
        // resolveAttribute follows references; a nonzero data value counts as true, and a missing
        // theme or attribute gives false.
        if (theme != null && theme.resolveAttribute(R.attr.isFloatingWindow, floatingWindowFlag, true)) {
            isFloatingWindow = floatingWindowFlag.data != 0;
        } else {
            isFloatingWindow = false;
        }

        return isFloatingWindow;
    }

    /**
     * Sends the entered credentials to the server to log in or sign up.
     */
    public void attemptAuth() {
        // For an existing account, username keeps the value from the intent. The email is read
        // only in sign-up mode, so in login mode email keeps whatever value it held before.
        if (addAccountToDevice) {
            username = etUsername.getText().toString();
        }
        if (createNewAccountOnline) {
            email = etEmail.getText().toString();
        }
        // Store the entered password so that we don't pass a reference to the edit view to the async login task.
        password = etPassword.getText().toString();

        // The progress message says logging in unless the form is in sign-up mode.
        final Dialog dialog = LightProgressDialog.create(this, !createNewAccountOnline
                ? R.string.progress_logging_in : R.string.progress_signing_up);
        // Cancelling the dialog, for example with back, cancels the task through the listener
        // below.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (authenticationTask != null) {
                    authenticationTask.cancel(true);
                }
            }
        });
        dialog.show();

        // call runs off the UI thread, while onException and onSuccess run on the UI thread and
        // both dismiss the dialog. The two providers are injected into the task itself.
        authenticationTask = new RoboAsyncTask<User>(this) {
            @Inject
            Provider<SceneMover> sceneMoverProvider;
            @Inject
            Provider<UserStore> userStoreProvider;

            @Override
            public User call() throws Exception {
                ApiClient apiClient = SeeneClients.newInstance(getContext());
                UserService userService = new UserService(apiClient);

                User newUser;
                // Sign-up sends the username, email and password; login sends only the username
                // and password.
                if (createNewAccountOnline) {
                    newUser = userService.createUser(username, email, password);
                } else {
                    newUser = userService.authUser(username, password);
                }

                String retrievedEmail = newUser.getEmail();
                String userId = String.valueOf(newUser.getId());

                // Add the account to the device, or update the stored credentials of the existing one.
                Account account = new Account(newUser.getUsername(), "com.taldarex");
                // A new device account stores the returned email and id as user data, becomes the
                // active account and gets sync configured. An existing account only has its
                // password and user data replaced.
                if (addAccountToDevice) {
                    Bundle userData = new Bundle();
                    userData.putString(SeeneAccount.PARAM_EMAIL, retrievedEmail);
                    userData.putString(SeeneAccount.PARAM_USER_ID, userId);

                    accountManager.addAccountExplicitly(account, password, userData);
                    AccountUtils.setActiveAccount(getContext(), account.name);
                    configureSyncFor(account);

                    // A failure while copying offline scenes or creating the local user record is
                    // logged and does not fail the login.
                    try {
                        sceneMoverProvider.get().copyOffline();
                        userStoreProvider.get().createIfNotExists(newUser);
                    } catch (IOException e) {
                        Timber.e(e, "Exception setting up user");
                    }
                } else {
                    accountManager.setPassword(account, password);
                    accountManager.setUserData(account, SeeneAccount.PARAM_EMAIL, retrievedEmail);
                    accountManager.setUserData(account, SeeneAccount.PARAM_USER_ID, userId);
                }

                return newUser;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                dialog.dismiss();
                Timber.e(e, "Exception requesting authenticated user");
                // Unauthorized errors go through the failure path of onAuthenticationResult. A
                // request error that carries an error body shows that body's message, and anything
                // else shows a connection failure toast.
                if (AccountUtils.isUnauthorized(e)) {
                    onAuthenticationResult(false);
                } else if (e instanceof RequestException && ((RequestException) e).getError() != null) {
                    ToastUtils.show(LoginActivity.this, ((RequestException) e).getError().getMessage());
                } else {
                    ToastUtils.show(LoginActivity.this, e, R.string.error_connection_failed);
                }
            }

            @Override
            public void onSuccess(User user) {
                dialog.dismiss();

                // A null user only dismisses the dialog and leaves the form open.
                if (user != null) {
                    eventBus.publish(EventQueue.CURRENT_USER_CHANGED, CurrentUserChangedEvent.forUserUpdated(user));
                    onAuthenticationResult(true);
                }
            }
        };
        eventBus.publish(EventQueue.ONBOARDING, OnboardingEvent.nativeAuthEvent());
        authenticationTask.execute();
    }

    protected void finishConfirmCredentials(boolean result) {
        // Saves the entered password on the account named by username, then returns
        // KEY_BOOLEAN_RESULT as both the authenticator result and the activity result.
        final Account account = new Account(username, "com.taldarex");
        accountManager.setPassword(account, password);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sets the AccountAuthenticatorResult for a successful login, which is sent back to the caller.
     */
    protected void finishLogin(String username, String pass) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.taldarex");
        // The password itself is returned as the auth token only when the caller asked for the
        // app's own account type as the token type.
        if ("com.taldarex".equals(authTokenType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, pass);
        }

        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called when the response to the authentication request is received.
     */
    public void onAuthenticationResult(boolean authenticated) {
        if (authenticated) {
            // Confirm-credentials requests end through finishConfirmCredentials, and all others
            // through finishLogin with the entered username and password. finish does not stop
            // this method, so the onboarding completion events below are still published.
            if (!confirmCredentials) {
                finishLogin(username, password);
            } else {
                finishConfirmCredentials(true);
            }

            eventBus.publish(EventQueue.ONBOARDING, OnboardingEvent.onboardingComplete());
            eventBus.publish(EventQueue.ONBOARDING, OnboardingEvent.authComplete());
        } else {
            // The failure message depends on the flow: a login for a new device account, a
            // sign-up, or re-entering the password for an existing account.
            if (addAccountToDevice && !createNewAccountOnline) {
                ToastUtils.show(this, R.string.error_invalid_login_or_password);
            } else if (createNewAccountOnline) {
                ToastUtils.show(this, R.string.error_invalid_signup);
                eventBus.publish(EventQueue.ONBOARDING, OnboardingEvent.signupGeneralError());
            } else {
                ToastUtils.show(this, R.string.error_invalid_password);
            }
        }
    }

    private List<String> getEmailAddresses() {
        // An empty array gives an empty list, so the email field then shows no suggestions.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        List<String> addresses = new ArrayList<String>(accounts.length);
        for (Account account : accounts) {
            addresses.add(account.name);
        }
        return addresses;
    }
}
