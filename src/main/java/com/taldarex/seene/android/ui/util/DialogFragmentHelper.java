/*
 * Base dialog fragment that keeps request code, title and message in its argument bundle and
 * routes outcomes back to its host. Static show replaces any dialog under the same tag within one
 * back-stack transaction. onResult and onCancel both forward to the host's onDialogResult. The
 * host must be a DialogFragmentActivity, because onResult casts getActivity() to it.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import roboguice.fragment.RoboDialogFragment;

public class DialogFragmentHelper extends RoboDialogFragment {

    private static final String ARG_REQUEST_CODE = "requestCode";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    protected static void show(DialogFragmentActivity activity, DialogFragmentHelper fragment, Bundle arguments, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Remove any previous fragment registered under this tag
        Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
        if (previousFragment != null)
            transaction.remove(previousFragment);
        // fragment.show commits this transaction, so the old dialog is removed and the new one
        // added as one back-stack entry that Back can pop.
        transaction.addToBackStack(null);

        fragment.setArguments(arguments);
        fragment.show(transaction, tag);
    }

    protected static Bundle createArguments(String title, String message, int requestCode) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_REQUEST_CODE, requestCode);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        return arguments;
    }

    protected void onResult(int result) {
        DialogFragmentActivity activity = (DialogFragmentActivity) getActivity();
        // A detached fragment or missing arguments drops the result without error.
        if (activity == null)
            return;
        Bundle args = getArguments();
        if (args == null)
            return;
        // The whole bundle goes back so the receiver can read extras merged in at show time.
        activity.onDialogResult(args.getInt(ARG_REQUEST_CODE), result, args);
    }

    protected String getTitle() {
        // Arguments must already be set, as show does; otherwise getArguments() is null and this
        // throws NullPointerException.
        return getArguments().getString(ARG_TITLE);
    }

    protected String getMessage() {
        return getArguments().getString(ARG_MESSAGE);
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onResult(Activity.RESULT_CANCELED);
    }

    protected Dialog createDialog() {
        // Button-less title-and-message dialog for subclasses; cancelling it reports
        // RESULT_CANCELED through onCancel.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).title(getTitle()).content(getMessage()).cancelable(true).build();
        dialog.setOnCancelListener(this);
        return dialog;
    }
}
