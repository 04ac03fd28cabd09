package com.taldarex.seene.android.util;

import android.app.Activity;
import android.os.Build;
import android.widget.ImageView;

/**
 * What differs between Lollipop and earlier platforms, for one activity.
 */
public class LUtils {

    private static final long FAB_ICON_ANIMATION_DURATION = 300;

    private final Activity activity;

    private LUtils(Activity activity) {
        this.activity = activity;
    }

    public static LUtils getInstance(Activity activity) {
        // A new helper on every call; it holds the activity only as long as the caller keeps it.
        return new LUtils(activity);
    }

    public boolean hasL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Shows the icon of the floating action button's new state; on Lollipop, when allowed, the
     * icon turns into place.
     */
    public void setOrAnimateFabCheckIcon(ImageView imageView, int imageResId, boolean checked,
            boolean allowAnimate) {
        imageView.setImageResource(imageResId);
        if (allowAnimate && hasL()) {
            // Starts a quarter turn away from upright, one way when checked and the other way when
            // not, then turns back to 0 over 300 ms.
            imageView.setRotation(checked ? -90f : 90f);
            imageView.animate().rotation(0f).setDuration(FAB_ICON_ANIMATION_DURATION).start();
        } else {
            // Clears any rotation left over from an earlier animation.
            imageView.setRotation(0f);
        }
    }
}
