/*
 * Contract for content that can be reloaded, either normally or with a forced reload.
 */
package com.taldarex.seene.android.ui.util;

public interface Refreshable {
    void refresh();

    void forceRefresh();
}
