package com.taldarex.seene.android.accounts;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.taldarex.seene.android.ui.util.BaseActivity;

/**
 * Base for the screen the account authenticator opens: it hands the result set through
 * setAccountAuthenticatorResult back to the AccountManager caller when it finishes, or reports a
 * cancel when none was set.
 */
public class AccountAuthenticatorActivity extends BaseActivity {

    /**
     * Stays null when the activity was not opened through the AccountManager.
     */
    private AccountAuthenticatorResponse accountAuthenticatorResponse;
    private Bundle resultBundle;

    /**
     * Must be called before finish(), or the caller gets a cancel.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        resultBundle = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountAuthenticatorResponse = getIntent()
                .getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountAuthenticatorResponse != null) {
            // Tells the AccountManager caller that the request is still in progress.
            accountAuthenticatorResponse.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (accountAuthenticatorResponse != null) {
            // The response is answered once only.
            if (resultBundle != null) {
                accountAuthenticatorResponse.onResult(resultBundle);
            } else {
                // Leaving without a result, for example by pressing back, reports a cancel.
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            accountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
