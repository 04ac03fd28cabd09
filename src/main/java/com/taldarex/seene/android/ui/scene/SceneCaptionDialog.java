/*
 * Lets the user edit a scene caption in a material dialog and hands the edited text back with the
 * result. show stores the title, request code and current caption in the fragment arguments.
 * onCreateDialog builds an edit field prefilled from those arguments. Both buttons go through
 * onResult, which writes the field's text back into the same bundle under ARG_CAPTION before the
 * superclass delivers the result, so the receiver reads the new text with getCaption.
 */
package com.taldarex.seene.android.ui.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.DialogFragmentHelper;

public class SceneCaptionDialog extends DialogFragmentHelper {
    public static final String ARG_CAPTION = "caption";
    private static final String TAG = "SceneCaptionDialog";

    private EditText captionText;

    /**
     * Reads the caption from the bundle delivered with the result, which onResult has updated with
     * the edited text.
     */
    public static String getCaption(Bundle arguments) {
        return arguments.getString(ARG_CAPTION);
    }

    public static void show(DialogFragmentActivity activity, int requestCode, String title, String currentCaption) {
        Bundle arguments = createArguments(title, null, requestCode);
        // Stored under the same key that onResult later overwrites, so one bundle carries the
        // caption in and out.
        arguments.putString(ARG_CAPTION, currentCaption);
        show(activity, new SceneCaptionDialog(), arguments, TAG);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_scene_caption_edit, null);
        final String currentCaption = getCaption(arguments);
        captionText = (EditText) view.findViewById(android.R.id.edit);
        captionText.setText(currentCaption);
        // Move the cursor to the end of the caption.
        captionText.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the field's queue rather than run inline, so it runs after the dialog
                // is built; for the caption "abc" the cursor lands at index 3.
                captionText.setSelection(captionText.getText().length());
            }
        });
        captionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Take focus when the field is touched.
                captionText.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(getTitle())
                .positiveText(R.string.button_done)
                .negativeText(R.string.button_cancel)
                .customView(view, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        onResult(Activity.RESULT_OK);
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        onResult(Activity.RESULT_CANCELED);
                    }
                })
                .cancelable(true)
                .build();
        dialog.setCanceledOnTouchOutside(true);
        // Back presses and outside touches cancel the dialog through this fragment's cancel
        // listener, not through onPositive or onNegative.
        dialog.setOnCancelListener(this);
        return dialog;
    }

    @Override
    protected void onResult(int resultCode) {
        Bundle arguments = getArguments();
        // captionText is null only if onCreateDialog never ran; the arguments then keep the
        // caption passed to show. The text is written back for Done and Cancel alike.
        if (captionText != null) {
            arguments.putString(ARG_CAPTION, captionText.getText().toString());
        }
        // Runs only after the caption is stored, so the result already carries the edited text.
        super.onResult(resultCode);
    }
}
