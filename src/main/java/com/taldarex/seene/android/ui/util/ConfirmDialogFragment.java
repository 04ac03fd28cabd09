/*
 * Yes/cancel confirmation dialog built on DialogFragmentHelper. show packs title, message and
 * request code into the arguments, merges any caller extras, and replaces a dialog already shown
 * under the same tag. The yes button, the cancel button and dismissal all report through onResult
 * to the host DialogFragmentActivity's onDialogResult, together with the request code and the full
 * argument bundle.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldarex.seene.android.core.R;

public class ConfirmDialogFragment extends DialogFragmentHelper {

    private static final String TAG = "confirm_dialog";

    public static void show(DialogFragmentActivity activity, int requestCode, String title, String message) {
        show(activity, requestCode, title, message, null);
    }

    public static void show(DialogFragmentActivity activity, int requestCode, String title, String message, Bundle arguments) {
        Bundle args = createArguments(title, message, requestCode);
        // Caller extras are merged after the standard keys, so an extra named requestCode, title
        // or message overrides them.
        if (arguments != null)
            args.putAll(arguments);
        DialogFragmentHelper.show(activity, new ConfirmDialogFragment(), args, TAG);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getTitle())
                .content(getMessage())
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_cancel)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // RESULT_OK comes only from the yes button; every other way out yields
                        // RESULT_CANCELED.
                        onResult(Activity.RESULT_OK);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        onResult(Activity.RESULT_CANCELED);
                    }
                })
                .build();

        // Back or outside-touch cancellation goes through the helper's onCancel, which reports
        // RESULT_CANCELED just like the cancel button.
        dialog.setOnCancelListener(this);
        return dialog;
    }
}
