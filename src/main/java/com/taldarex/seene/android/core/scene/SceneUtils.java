/*
 * Static checks and formatting for scenes: whether a scene is fully loaded, whether the active
 * account owns it, whether it is public, and the text used to share it.
 */
package com.taldarex.seene.android.core.scene;

import android.content.Context;

import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.api.ResponseFormat;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

/**
 * Helper methods related to scenes.
 */
public class SceneUtils {

    /**
     * Indicates whether a scene is complete or only partially retrieved.
     */
    public static boolean isComplete(Scene scene) {
        // A null scene, a missing id or the SHORT response format all count as incomplete.
        return scene != null
                && scene.getId() != null
                && scene.getFormat() != ResponseFormat.SHORT;
    }

    /**
     * Indicates whether the active account owns the given scene.
     */
    public static boolean isOwn(Context context, Scene scene) {
        boolean own = false;
        if (scene != null) {
            String username = AccountUtils.getActiveAccountName(context);
            if (username != null) {
                User owner = scene.getUser();
                if (owner != null && owner.getUsername() != null) {
                    // A null at any step, whether scene, active account name, owner or owner
                    // username, leaves own false.
                    own = owner.getUsername().equals(username);
                }
            }
        }
        return own;
    }

    public static boolean isSharable(Scene scene) {
        // Null flags count as false, so only a scene that is both online and shared, the PUBLIC
        // mode, passes.
        return scene != null
                && scene.isOnline() != null
                && scene.isOnline()
                && scene.isShared() != null
                && scene.isShared();
    }

    public static String formatSharingMessage(Context context, Scene scene) {
        String caption = scene.getCaption();
        String url = scene.getShortUrl();
        StringBuilder msgBuilder = new StringBuilder();
        if (caption != null) {
            msgBuilder.append(caption).append(" ");
        }
        // For a caption "Hi" and no short url, the result is "Hi ", then the hashtag string, then
        // a trailing space.
        msgBuilder.append(context.getString(R.string.hashtag_scene)).append(" ");
        if (url != null) {
            msgBuilder.append(url);
        }
        return msgBuilder.toString();
    }
}
