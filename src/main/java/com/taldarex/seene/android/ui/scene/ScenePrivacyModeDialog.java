/*
 * Shows a single-choice list of scene privacy modes, each row with a title, a description and a
 * radio button marking the preselected index. The choices and that index come from the dialog's
 * arguments. Tapping a row writes the chosen mode back into the arguments under "selected",
 * reports RESULT_OK through onResult, and dismisses the dialog. getSelected reads that same key
 * back from a bundle.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.SingleChoiceDialogFragment;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;

import java.util.ArrayList;

public class ScenePrivacyModeDialog extends SingleChoiceDialogFragment {
    /**
     * Returns null if the bundle has no "selected" entry.
     */
    public static ScenePrivacyMode getSelected(Bundle extras) {
        return ((ScenePrivacyMode) extras.getSerializable("selected"));
    }

    /**
     * Delegates to the inherited show overload, passing a new instance of this dialog so
     * onCreateDialog below builds the list.
     */
    public static void show(DialogFragmentActivity activity, int reqCode, String title, String message,
            ArrayList<ScenePrivacyMode> choices, int selectedChoice) {
        show(activity, reqCode, title, message, choices, selectedChoice, new ScenePrivacyModeDialog());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();

        final ArrayList<ScenePrivacyMode> choices = getChoices();
        int selectedChoice = arguments.getInt("selectedChoice");

        // The adapter gets an array copy of the choices, while the click handler re-reads the list
        // from the arguments by position. Both come from the same list, so row positions line up.
        // The null selection callback leaves tap handling to the ListView listener set below.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(getTitle())
                .adapter(new PrivacyModeAdapter(activity,
                        choices.toArray(new ScenePrivacyMode[choices.size()]), selectedChoice), null)
                .cancelable(true)
                .build();

        ListView listView = dialog.getListView();
        // When the dialog exposes no ListView, no row listener is installed and taps produce no
        // result.
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection is stored before onResult so it is already in place when the
                    // result is delivered.
                    getArguments().putSerializable("selected", getChoices().get(position));
                    onResult(Activity.RESULT_OK);
                    dialog.dismiss();
                }
            });
        }

        return dialog;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ScenePrivacyMode> getChoices() {
        return (ArrayList<ScenePrivacyMode>) getArguments().getSerializable("choices");
    }

    private static class PrivacyModeAdapter extends SingleTypeAdapter<ScenePrivacyMode> {
        private final Resources resources;
        /**
         * Index of the preselected row. Each row's position is compared against it to decide
         * whether its radio button is checked.
         */
        private final int selected;

        private PrivacyModeAdapter(Context context, ScenePrivacyMode[] items, int selected) {
            super(context, R.layout.list_item_scene_privacy);
            this.resources = context.getResources();
            this.selected = selected;
            setItems(items);
        }

        @Override
        protected int[] getChildViewIds() {
            // The order matters: update() addresses these views as indexes 0, 1 and 2.
            return new int[] {
                    R.id.tv_privacy_title,
                    R.id.tv_privacy_description,
                    R.id.rb_selected
            };
        }

        @Override
        protected void update(int position, ScenePrivacyMode item) {
            // Modes other than the three cases leave both strings null, so such a row shows empty
            // text.
            String title = null;
            String description = null;
            switch (item) {
                case PRIVATE:
                    title = resources.getString(R.string.option_privacy_private_title);
                    description = resources.getString(R.string.option_privacy_private_description);
                    break;
                case OFFLINE:
                    title = resources.getString(R.string.option_privacy_offline_title);
                    description = resources.getString(R.string.option_privacy_offline_description);
                    break;
                case PUBLIC:
                    title = resources.getString(R.string.option_privacy_public_title);
                    description = resources.getString(R.string.option_privacy_public_description);
                    break;
            }

            textView(0).setText(title);
            textView(1).setText(description);
            setChecked(2, position == selected);
        }
    }
}
