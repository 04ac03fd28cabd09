/*
 * Shows ScenePrivacyModeDialog in a DialogFragmentActivity with three modes and index 1
 * preselected, and checks that only that row's radio button is checked. It then clicks row 2 and
 * checks that OFFLINE is stored in the fragment's arguments, that request code 3 is kept and that
 * the dialog has closed.
 */
package com.taldarex.seene.android.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScenePrivacyModeDialogTest {

    @Test
    public void chosenRowComesBackAsTheSelectedMode() {
        DialogFragmentActivity activity = Robolectric.setupActivity(DialogFragmentActivity.class);
        ArrayList<ScenePrivacyMode> choices = new ArrayList<ScenePrivacyMode>(
                Arrays.asList(ScenePrivacyMode.PUBLIC, ScenePrivacyMode.PRIVATE, ScenePrivacyMode.OFFLINE));
        // Passes request code 3, a title, null, the three choices and the preselected index 1.
        // Idling the looper lets the fragment transaction commit before the lookup by tag.
        ScenePrivacyModeDialog.show(activity, 3, "Privacy", null, choices, 1);
        ShadowLooper.idleMainLooper();

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("single_choice_dialog");
        ListView list = ((MaterialDialog) fragment.getDialog()).getListView();
        // The row of the selected choice shows its radio button checked.
        assertFalse(((RadioButton) list.getAdapter().getView(0, null, list).findViewById(R.id.rb_selected)).isChecked());
        assertTrue(((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.rb_selected)).isChecked());

        // In the order PUBLIC, PRIVATE, OFFLINE, row 2 is OFFLINE. The choice is read back through
        // getSelected from the fragment's arguments.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowLooper.idleMainLooper();

        assertEquals(ScenePrivacyMode.OFFLINE, ScenePrivacyModeDialog.getSelected(fragment.getArguments()));
        assertEquals(3, fragment.getArguments().getInt("requestCode"));
        // Passes whether the dialog has been removed or is merely no longer showing.
        assertFalse(fragment.getDialog() != null && fragment.getDialog().isShowing());
    }
}
