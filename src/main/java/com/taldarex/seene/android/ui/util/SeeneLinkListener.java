/*
 * Callback that receives the link string of a clicked link span.
 */
package com.taldarex.seene.android.ui.util;

public interface SeeneLinkListener {
    void onLinkClicked(String link);
}
