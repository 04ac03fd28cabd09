/*
 * Supplies the fragment currently chosen as primary, or null when there is none.
 */
package com.taldarex.seene.android.ui.util;

import android.support.v4.app.Fragment;

public interface FragmentProvider {
    Fragment getSelected();
}
