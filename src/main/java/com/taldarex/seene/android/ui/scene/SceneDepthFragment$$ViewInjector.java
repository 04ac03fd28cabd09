/*
 * Binds SceneDepthFragment's depth seek bar and tip text fields to their views by id, and reset
 * clears both fields.
 */
package com.taldarex.seene.android.ui.scene;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class SceneDepthFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, SceneDepthFragment target, Object source) {
        View view;
        // findRequiredView fails if the id is missing from the inflated layout.
        view = finder.findRequiredView(source, R.id.sb_depth_intensity, "field 'sbDepthIntensity'");
        target.sbDepthIntensity = (SeekBar)view;
        view = finder.findRequiredView(source, R.id.tv_depth_tip, "field 'tvDepthTip'");
        target.tvDepthTip = (TextView)view;
    }

    public static void reset(SceneDepthFragment target) {
        target.sbDepthIntensity = null;
        target.tvDepthTip = null;
    }
}
