package com.taldarex.seene.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Router;
import com.taldarex.seene.android.ui.util.BaseActivity;

import java.text.MessageFormat;

/**
 * Resolves the incoming URI into an app intent through the {@link Router} and
 * launches it, or shows an error dialog if the URI cannot be handled.
 */
public class UriLauncherActivity extends BaseActivity {

    @Inject
    Router router;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getData may be null when the activity is started without a URI. In that case
        // failed() shows the URI as "null".
        final Intent intent = getIntent();
        final Uri data = intent.getData();

        // The callback may run after an asynchronous lookup. Only a successful result starts
        // another activity; a failure leaves this one open behind the dialog.
        router.createIntent(this, data, new Router.Callback() {
            @Override
            public void completed(Intent result) {
                startActivity(result);
                finish();
            }

            @Override
            public void failed(Exception e) {
                showParseError(String.valueOf(data));
            }
        });
    }

    /**
     * The URL is placed into the message using MessageFormat. A literal single quote in the
     * resource text would need escaping as two quotes.
     */
    private void showParseError(String url) {
        MaterialDialog dialog = new MaterialDialog.Builder(this) //
                .title(R.string.dialog_invalid_seene_url_title) //
                .positiveText(android.R.string.ok) //
                .content( //
                        MessageFormat.format(getString(R.string.dialog_invalid_seene_url_message),
                                url)) //
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        finish();
                    }
                }) //
                .build();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
