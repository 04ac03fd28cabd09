/*
 * Callback contract for dialog outcomes, keyed by the request code passed when the dialog was
 * shown.
 */
package com.taldarex.seene.android.ui.util;

import android.os.Bundle;

public interface DialogResultListener {
    void onDialogResult(int requestCode, int resultCode, Bundle arguments);
}
