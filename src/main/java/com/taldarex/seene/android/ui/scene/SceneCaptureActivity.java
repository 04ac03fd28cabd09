/*
 * Runs the camera capture screen around a CaptureSession opened from the CaptureView on each
 * resume and closed on each pause. Session state changes drive the capture button, the loading
 * overlay and paired start and stop tracking events for capture and reconstruction. The capture
 * button starts or stops a capture depending on the state. PENDING_BUILD starts model building;
 * COMPLETED_BUILD fetches the OeModel asynchronously and builds a scene from it in a background
 * task that opens the scene editor on success. First-run preferences decide whether onPostCreate
 * shows the tutorial, the photo autosave prompt and the start tip.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.CreateSceneWithFilesTask;
import com.taldarex.seene.android.events.CaptureEvent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.ReconstructionEvent;
import com.taldarex.seene.android.events.UserFlowEvent;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.navigation.RequestCodes;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.android.ui.tutorial.CaptureTutorialActivity;
import com.taldarex.seene.android.ui.util.ConfirmDialogFragment;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.android.util.OeModelCache;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.CaptureSession;
import com.taldarex.seene.ndk.CaptureView;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.OeModelAsyncListener;
import com.taldarex.seene.ndk.camera.ShutterCallback;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.Random;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class SceneCaptureActivity extends SeeneActivity implements CaptureSession.OnStateChangeListener {
    private static final float DISABLED_ALPHA = 0.2f;
    /**
     * Milliseconds for the control and overlay fades done by fade.
     */
    private static final long DURATION_FADE = 250;

    /**
     * Ids passed to TooltipManager.create, one per kind of tooltip.
     */
    private static final int TOOLTIP_CAPTURE_START = 1;
    private static final int TOOLTIP_CAPTURE_FAIL = 2;

    /**
     * Milliseconds; the hide delay is only the close timeout of the failure tip.
     */
    private static final long TOOLTIP_SHOW_DELAY = 200;
    private static final long TOOLTIP_HIDE_DELAY = 3000;

    @Inject
    ImageCache imageCache;
    @Inject
    OeModelCache oeModelCache;

    private CaptureSession captureSession;
    /**
     * Start events are held until a matching stop event is published, then reset to null so no
     * event is closed twice.
     */
    private CaptureEvent captureStartEvent;
    private ReconstructionEvent reconstructionStartEvent;
    /**
     * Created in onResume and unsubscribed in onPause, so the user flow subscription lives only
     * while the screen is resumed.
     */
    private CompositeSubscription viewSubscriptions;
    private ShutterAnimation shutterAnimation;

    /**
     * Package-private so the view injector can assign them.
     */
    CaptureView captureView;
    ImageView ivCapture;
    ProgressBar pbLoading;
    View vShutterOverlay;
    View captureControlsContainer;

    private final Handler handler = new Handler();
    /**
     * Last posted tooltip runnable, removed before a new one is posted so at most one stays
     * pending.
     */
    private Runnable tooltipRunnable;
    private TooltipManager tooltipManager;
    private String[] captureTips;
    private final Random captureTipsRandom = new Random();

    /**
     * Non-null while a scene is being created. COMPLETED_BUILD can reach getOeModelAndSave from
     * both onResume and onStateChanged, and this field keeps a second task from starting.
     */
    private CreateSceneWithFilesTask createSceneWithFilesTask;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack and clears the
     * activities above it.
     */
    public static Intent createIntent() {
        return new Intents.Builder("scene.capture.VIEW").toIntent().setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scene_capture);
        // Must follow setContentView so the views exist; ShutterAnimation below needs the injected
        // vShutterOverlay.
        ButterKnife.inject(this);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);
        setTitle(R.string.activity_title_capture);
        ivCapture.setColorFilter(getResources().getColor(R.color.camera_shutter_icon_tint));

        tooltipManager = TooltipManager.getInstance(this);
        captureTips = getResources().getStringArray(R.array.capture_tips);

        shutterAnimation = new ShutterAnimation(vShutterOverlay);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Each flag is marked before its screen or tip is shown, so each appears at most once even
        // if it is interrupted.
        if (!PreferenceUtils.isCaptureTutorialDone(this)) {
            PreferenceUtils.markCaptureTuturialDone(this);
            startActivity(CaptureTutorialActivity.createIntent());
        }
        if (!PreferenceUtils.isAutosavePhotosPrompted(this)) {
            PreferenceUtils.markAutosavePhotosPrompted(this);
            // The request code must match the case in onDialogResult, where the answer becomes the
            // save-original-photos preference.
            ConfirmDialogFragment.show(this, RequestCodes.PHOTOS_AUTOSAVE, getString(R.string.dialog_autosave_photos_title), getString(R.string.dialog_autosave_photos_message));
        }
        if (!PreferenceUtils.isCaptureStartTipDone(this)) {
            PreferenceUtils.markCaptureStartTipDone(this);
            showCaptureStartTip();
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Dialog results with other request codes are ignored.
        switch (requestCode) {
            case RequestCodes.PHOTOS_AUTOSAVE:
                // Done (RESULT_OK) stores true; any other result, cancel included, stores false.
                PreferenceUtils.setSaveOriginalPhotos(this, RESULT_OK == resultCode);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        viewSubscriptions = new CompositeSubscription();
        // While resumed, user flow events can show the capture failure tip.
        viewSubscriptions.add(eventBus.subscribe(EventQueue.USER_FLOW, new UserFlowSubscriber()));

        // Make sure image and model caches don't contain stale objects.
        imageCache.clear();
        oeModelCache.clear();

        // The session is reopened on every resume. COMPLETED_BUILD means the model was already
        // built while paused, so saving resumes here. SETTING_UP shows the loading overlay.
        captureSession = captureView.openSession();
        captureSession.addOnStateChangeListener(this);
        if (captureSession.getState() == CaptureSession.COMPLETED_BUILD) {
            getOeModelAndSave();
        }
        if (captureSession.getState() == CaptureSession.SETTING_UP) {
            setLoadingOverlayEnabled(true);
        }
        // The controls reflect the state the session opened in.
        configureCaptureControls(captureSession.getState());
        showCaptureView(true);
    }

    @Override
    protected void onPause() {
        // Assumes onResume created viewSubscriptions.
        viewSubscriptions.unsubscribe();
        if (captureSession != null) {
            // COMPLETED_BUILD is a finished reconstruction. In any other state, tracking events
            // still open are closed with a stop code, so every start event gets a matching stop.
            if (captureSession.getState() != CaptureSession.COMPLETED_BUILD) {
                // Send a STOP event in case the session didn't finish cleanly.
                if (captureStartEvent != null) {
                    // Stop codes as used here: capture 0 ends in a build, 1 is stopped by the
                    // user, 2 is cut off by a pause; reconstruction 0 completes and 1 is cut off
                    // by a pause.
                    eventBus.publish(EventQueue.TRACKING,
                            CaptureEvent.forStop(captureStartEvent, 2));
                    captureStartEvent = null;
                }
                if (reconstructionStartEvent != null) {
                    eventBus.publish(EventQueue.TRACKING, ReconstructionEvent.forStop(
                            reconstructionStartEvent, 1));
                    reconstructionStartEvent = null;
                }
            }
            // Nulling the session afterwards makes onCaptureButtonClick do nothing until the next
            // resume opens a new session.
            captureView.closeSession(captureSession);
            captureSession.removeOnStateChangeListener(this);
            captureSession = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        captureView = null;
        captureSession = null;
        TooltipManager.removeInstance(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Bound by the view injector to the capture controls container.
     */
    public void onCaptureButtonClick(View v) {
        if (captureSession != null) {
            // CAPTURING is an active capture, so the button stops it. Any other state starts a new
            // capture.
            if (captureSession.getState() != CaptureSession.CAPTURING) {
                // One-shot callback: it clears itself at the first shutter and then plays the
                // shutter flash.
                captureView.setShutterCallback(new ShutterCallback() {
                    @Override
                    public void onShutter() {
                        captureView.setShutterCallback(null);
                        shutterAnimation.start();
                    }
                });
                captureView.startCapture(captureSession);
            } else {
                captureView.stopCapture(captureSession);
            }
        }
    }

    @Override
    public void onStateChanged(@CaptureSession.SessionState int current, @CaptureSession.SessionState int previous) {
        configureCaptureControls(current);
        switch (current) {
            case CaptureSession.ERROR:
                final Exception e = captureSession.getException();
                Timber.e(e, "Exception capturing");
                // A null exception is only logged and the activity stays open; otherwise a toast
                // shows and the screen closes.
                if (e != null) {
                    ToastUtils.show(this, e, R.string.error_camera_unknown);
                    finish();
                }
                break;
            case CaptureSession.PENDING_CAPTURE:
                setLoadingOverlayEnabled(false);
                // Returning to PENDING_CAPTURE straight from CAPTURING means the capture was
                // stopped before it finished, so the capture event is closed with stop code 1.
                if (previous == CaptureSession.CAPTURING) {
                    if (captureStartEvent != null) {
                        eventBus.publish(EventQueue.TRACKING,
                                CaptureEvent.forStop(captureStartEvent, 1));
                        captureStartEvent = null;
                    }
                }
                break;
            case CaptureSession.CAPTURING:
                captureStartEvent = CaptureEvent.forStart();
                eventBus.publish(EventQueue.TRACKING, captureStartEvent);
                break;
            case CaptureSession.PENDING_BUILD:
                // PENDING_BUILD ends the capture: model building starts and the capture event is
                // closed with stop code 0.
                captureView.buildOeModel(captureSession);
                if (captureStartEvent != null) {
                    eventBus.publish(EventQueue.TRACKING,
                            CaptureEvent.forStop(captureStartEvent, 0));
                    captureStartEvent = null;
                }
                break;
            case CaptureSession.BUILDING:
                setLoadingOverlayEnabled(true);
                reconstructionStartEvent = ReconstructionEvent.forStart();
                eventBus.publish(EventQueue.TRACKING, reconstructionStartEvent);
                break;
            case CaptureSession.COMPLETED_BUILD:
                setLoadingOverlayEnabled(false);
                // The camera view is hidden while the model is turned into a scene.
                showCaptureView(false);
                getOeModelAndSave();
                if (reconstructionStartEvent != null) {
                    eventBus.publish(EventQueue.TRACKING, ReconstructionEvent.forStop(
                            reconstructionStartEvent, 0));
                    reconstructionStartEvent = null;
                }
                break;
            case CaptureSession.FINISHED:
                // FINISHED keeps the progress bar and dimmed overlay shown.
                setLoadingOverlayEnabled(true);
                break;
        }
    }

    private void getOeModelAndSave() {
        // The model arrives later through the listener, and onGenerated hands it to
        // createSceneWithOeModel.
        captureView.getOeModelAsync(captureSession, new OeModelAsyncListener() {
            @Override
            public void onGenerated(OeModel oeModel) {
                createSceneWithOeModel(oeModel);
            }
        });
    }

    private void createSceneWithOeModel(OeModel oeModel) {
        // Skipped while a task is running or the activity is finishing, so one model yields at
        // most one scene.
        if (createSceneWithFilesTask == null && !isFinishing()) {
            createSceneWithFilesTask = new CreateSceneWithFilesTask(this, oeModel) {
                @Override
                protected void onSuccess(Scene scene) throws Exception {
                    super.onSuccess(scene);
                    // On success the editor is opened; this activity is not finished here.
                    startActivity(SceneEditActivity.createIntent(scene));
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtils.show(SceneCaptureActivity.this, e, R.string.error_scene_create);
                    // On failure the error is shown and the capture screen closes.
                    finish();
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Cleared whatever the outcome, so a later model can start a new task.
                    createSceneWithFilesTask = null;
                }
            };
            createSceneWithFilesTask.execute();
        }
    }

    private void showCaptureStartTip() {
        // Cancels a tooltip still waiting to post, then shows the start tip anchored above the
        // capture icon. It closes on an outside touch, with 0 as its timeout where the failure tip
        // passes TOOLTIP_HIDE_DELAY.
        handler.removeCallbacks(tooltipRunnable);
        handler.post(tooltipRunnable = new Runnable() {
            @Override
            public void run() {
                tooltipManager.create(TOOLTIP_CAPTURE_START)
                        .actionBarSize(UIUtils.calculateActionBarSize(getBaseContext()))
                        .anchor(ivCapture, TooltipManager.Gravity.TOP)
                        .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 0)
                        .text(R.string.tip_capture_start)
                        .toggleArrow(true)
                        .showDelay(TOOLTIP_SHOW_DELAY)
                        .show();
            }
        });
    }

    private void showCaptureFailureTip() {
        handler.removeCallbacks(tooltipRunnable);
        handler.post(tooltipRunnable = new Runnable() {
            @Override
            public void run() {
                // nextInt gives an index from 0 to length minus 1; with 5 tips it is 0 to 4.
                String randomTip = captureTips[captureTipsRandom.nextInt(captureTips.length)];
                tooltipManager.create(TOOLTIP_CAPTURE_FAIL)
                        .actionBarSize(UIUtils.calculateActionBarSize(getBaseContext()))
                        .anchor(captureView, TooltipManager.Gravity.CENTER)
                        .closePolicy(TooltipManager.ClosePolicy.TouchOutside, TOOLTIP_HIDE_DELAY)
                        .text(randomTip)
                        .toggleArrow(false)
                        .showDelay(TOOLTIP_SHOW_DELAY)
                        .maxWidth(getResources().getDimensionPixelSize(R.dimen.tooltip_width_max))
                        .show();
            }
        });
    }

    private void showCaptureView(boolean show) {
        // Invisible rather than gone, so the view keeps its place in the layout.
        UIUtils.setInvisible(captureView, !show);
    }

    private void enableCaptureControls(boolean enable) {
        // Disabling the container stops clicks; the icon fades to fully transparent when disabled
        // and to opaque when enabled.
        captureControlsContainer.setEnabled(enable);
        fade(ivCapture, enable ? 1.0f : 0.0f, DURATION_FADE);
    }

    private void setCaptureControlsPositive(boolean positive) {
        // Camera icon when the button would start a capture, close icon while capturing, when it
        // stops one.
        int drawableId = positive ? R.drawable.ic_camera_black_48dp
                : R.drawable.ic_close_black_48dp;
        ivCapture.setImageResource(drawableId);
    }

    /**
     * States not listed here, such as COMPLETED_BUILD and FINISHED, leave the controls unchanged.
     */
    private void configureCaptureControls(@CaptureSession.SessionState int state) {
        // PENDING_BUILD and BUILDING only disable the controls and keep the icon from the previous
        // state, normally the close icon from CAPTURING.
        switch (state) {
            case CaptureSession.SETTING_UP:
            case CaptureSession.IDLING:
                enableCaptureControls(false);
                setCaptureControlsPositive(true);
                break;
            case CaptureSession.PENDING_CAPTURE:
                setCaptureControlsPositive(true);
                enableCaptureControls(true);
                break;
            case CaptureSession.CAPTURING:
                setCaptureControlsPositive(false);
                enableCaptureControls(true);
                break;
            case CaptureSession.PENDING_BUILD:
            case CaptureSession.BUILDING:
                enableCaptureControls(false);
                break;
        }
    }

    private void setLoadingOverlayEnabled(boolean enabled) {
        // Enabling shows the progress bar and dims the shutter overlay to alpha 0.75; disabling
        // hides the bar and fades the overlay out.
        UIUtils.setGone(pbLoading, !enabled);
        fade(vShutterOverlay, enabled ? 0.75f : 0.f, DURATION_FADE);
    }

    private void fade(View view, float alpha, long duration) {
        // Starts from the view's alpha property, which an AlphaAnimation does not itself change;
        // fill after keeps the final frame drawn.
        Animation anim = new AlphaAnimation(view.getAlpha(), alpha);
        anim.setDuration(duration);
        anim.setFillBefore(true);
        anim.setFillAfter(true);

        view.clearAnimation();
        view.startAnimation(anim);

        // A target alpha of 0 marks the view invisible; any other target makes it visible.
        if (alpha == 0) {
            UIUtils.setInvisible(view, true);
        } else {
            UIUtils.setInvisible(view, false);
        }
    }

    private final class UserFlowSubscriber extends DefaultSubscriber<UserFlowEvent> {
        @Override
        public void onNext(UserFlowEvent event) {
            // Only the "repeat_capture_fail" kind triggers the failure tip; other kinds are
            // ignored.
            if (event.getKind().equals("repeat_capture_fail")) {
                showCaptureFailureTip();
            }
        }
    }

}
