/*
 * Activity that can host helper dialogs; its onDialogResult ignores every result, so subclasses
 * override it to act on a request code.
 */
package com.taldarex.seene.android.ui.util;

import android.os.Bundle;

public class DialogFragmentActivity extends BaseActivity implements DialogResultListener {

    /*
     * (non-Javadoc)
     * @see com.taldarex.seene.android.ui.util.DialogResultListener#onDialogResult(int, int, android.os.Bundle)
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
    }
}
