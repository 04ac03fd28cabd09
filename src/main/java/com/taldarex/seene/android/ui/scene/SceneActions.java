package com.taldarex.seene.android.ui.scene;

import android.view.View;
import android.widget.PopupMenu;

import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.DialogResultListener;
import com.taldarex.seene.api.Scene;

/**
 * Actions that can be performed on a {@link com.taldarex.seene.api.Scene}: the scene's popup menu
 * and liking. The confirm and prompt dialogs they raise report back through onDialogResult, which
 * the hosting activity forwards.
 */
public interface SceneActions extends DialogResultListener {

    /**
     * Lets the screen adjust the popup menu's items before it is shown.
     */
    interface PreparePopupMenuCallback {
        /**
         * Called after the like and share items have been adjusted, so changes made here take
         * precedence.
         */
        void onPreparePopupMenu(Scene scene, PopupMenu popupMenu);
    }

    /**
     * Must be called before the other actions, which do nothing while no activity is set.
     */
    void setActivity(DialogFragmentActivity activity);

    /**
     * Optional. Without a callback, menus keep the items that the actions themselves set.
     */
    void setMenuCallback(PreparePopupMenuCallback callback);

    /**
     * A popup menu anchored to the view with the actions that fit the scene, not shown yet; null
     * while no usable activity is set.
     */
    PopupMenu buildPopupMenu(Scene scene, View view);

    /**
     * Likes or unlikes depending on the scene's current liked flag.
     */
    void toggleLike(Scene scene);
}
