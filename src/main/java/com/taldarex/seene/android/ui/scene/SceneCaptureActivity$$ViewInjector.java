/*
 * Binds SceneCaptureActivity's view fields to the views found by id and wires the capture controls
 * container's clicks to onCaptureButtonClick. reset clears every field set by inject.
 */
package com.taldarex.seene.android.ui.scene;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.ndk.CaptureView;

public class SceneCaptureActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SceneCaptureActivity target, Object source) {
        View view;
        // findRequiredView fails if the id is absent; the quoted text names the field it was meant
        // for.
        view = finder.findRequiredView(source, R.id.capture_view, "field 'captureView'");
        target.captureView = (CaptureView)view;
        view = finder.findRequiredView(source, R.id.iv_capture, "field 'ivCapture'");
        target.ivCapture = (ImageView)view;
        view = finder.findRequiredView(source, R.id.pb_loading, "field 'pbLoading'");
        target.pbLoading = (ProgressBar)view;
        view = finder.findRequiredView(source, R.id.v_shutter, "field 'vShutterOverlay'");
        target.vShutterOverlay = view;
        // One lookup serves both the container field and its click listener, which forwards the
        // clicked view to the activity.
        view = finder.findRequiredView(source, R.id.container_capture_controls, "field 'captureControlsContainer' and method 'onCaptureButtonClick'");
        target.captureControlsContainer = view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View clicked) {
                        target.onCaptureButtonClick(clicked);
                    }
                });
    }

    /**
     * Nulls each injected field, dropping the references to the views.
     */
    public static void reset(SceneCaptureActivity target) {
        target.captureView = null;
        target.ivCapture = null;
        target.pbLoading = null;
        target.vShutterOverlay = null;
        target.captureControlsContainer = null;
    }
}
