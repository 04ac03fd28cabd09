/*
 * Binds the three views that CardboardScenesFeedActivity uses, looking each up by resource id and
 * casting it to its concrete view type. reset clears the same fields, so the activity stops
 * holding those views.
 */
package com.taldarex.seene.android.ui.cardboard;

import android.view.View;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class CardboardScenesFeedActivity$$ViewInjector {
    /**
     * Each lookup is a required one, so a layout without any of these ids makes injection fail.
     * The quoted field name serves only to describe that failure.
     */
    public static void inject(ButterKnife.Finder finder, final com.taldarex.seene.android.ui.cardboard.CardboardScenesFeedActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.cardboard_view, "field 'cardboardView'");
        target.cardboardView = (com.taldarex.seene.android.ui.cardboard.CardboardOeModelView) view;
        view = finder.findRequiredView(source, R.id.overlay_progress, "field 'overlayProgressView'");
        target.overlayProgressView = (com.taldarex.seene.android.ui.cardboard.CardboardOverlayProgressView) view;
        view = finder.findRequiredView(source, R.id.overlay_scene_meta, "field 'overlaySceneMetaView'");
        target.overlaySceneMetaView = (com.taldarex.seene.android.ui.cardboard.CardboardOverlaySceneMetaView) view;
    }

    /**
     * Clears exactly the fields that inject sets.
     */
    public static void reset(com.taldarex.seene.android.ui.cardboard.CardboardScenesFeedActivity target) {
        target.cardboardView = null;
        target.overlayProgressView = null;
        target.overlaySceneMetaView = null;
    }
}
