package com.taldarex.seene.android.ui.util;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base for dialogs that offer a list of choices with one of them selected; the choices (under
 * "choices") and the index of the selected one (under "selectedChoice") travel in the arguments
 * bundle with the title, message and request code.
 */
public abstract class SingleChoiceDialogFragment extends DialogFragmentHelper {

    private static final String TAG = "single_choice_dialog";

    protected static void show(DialogFragmentActivity activity, int requestCode, String title, String message,
                               ArrayList<? extends Serializable> choices, int selectedChoice,
                               SingleChoiceDialogFragment fragment) {
        Bundle arguments = createArguments(title, message, requestCode);
        // The choices go in as a serializable list, and selectedChoice is an index into that list.
        arguments.putSerializable("choices", choices);
        arguments.putInt("selectedChoice", selectedChoice);
        // Every dialog built on this base shares the one fragment tag.
        show(activity, fragment, arguments, TAG);
    }
}
