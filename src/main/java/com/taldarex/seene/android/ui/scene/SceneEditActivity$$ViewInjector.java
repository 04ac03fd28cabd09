/*
 * Binds the four mode icons of SceneEditActivity. inject finds each ImageView by id in the given
 * source, stores it in the matching package-private field, and sets a click listener that passes
 * the clicked view to the activity's handler for that icon. reset sets the four fields back to
 * null. inject must run after the activity's layout is set, because every lookup searches that
 * layout.
 */
package com.taldarex.seene.android.ui.scene;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class SceneEditActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.taldarex.seene.android.ui.scene.SceneEditActivity target, Object source) {
        View view;
        // findRequiredView throws when the id is not in the layout. The quoted text only names the
        // field and method for that error message.
        view = finder.findRequiredView(source, R.id.iv_mode_filter, "field 'ivModeFilter' and method 'onModeFilterClicked'");
        target.ivModeFilter = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        // The anonymous listener holds the final target, so each click reaches the
                        // activity even though inject has already returned.
                        target.onModeFilterClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_mode_dof, "field 'ivModeDof' and method 'onModeDofClicked'");
        target.ivModeDof = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onModeDofClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_mode_share, "field 'ivModeShare' and method 'onModeShareClicked'");
        target.ivModeShare = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onModeShareClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_mode_privacy, "field 'ivModePrivacy' and method 'onModePrivacyClicked'");
        target.ivModePrivacy = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onModePrivacyClicked(p0);
                    }
                });
    }

    /**
     * reset only drops the field references. The click listeners set by inject stay on the views.
     */
    public static void reset(com.taldarex.seene.android.ui.scene.SceneEditActivity target) {
        target.ivModeFilter = null;
        target.ivModeDof = null;
        target.ivModeShare = null;
        target.ivModePrivacy = null;
    }
}
