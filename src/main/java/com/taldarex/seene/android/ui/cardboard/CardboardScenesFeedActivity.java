/*
 * Runs a Cardboard viewer that steps through a feed of scenes one at a time. A scene pager from
 * SceneStore is advanced by a loader, and the loaded list plus the current position pick a scene.
 * That scene's OeModel is then loaded by a second loader and shown in the Cardboard view, with
 * caption, username and avatar overlays. The magnet trigger and volume-down step forward and
 * volume-up steps back; stepping past the loaded list either pages more or wraps to the first
 * scene. Scene refresh and orientation reset are posted to a main-thread Handler, and each new
 * post replaces a pending one of the same kind.
 */
package com.taldarex.seene.android.ui.cardboard;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.accounts.AccountScopedThrowableLoader;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.UserActionEvent;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.PicassoUtils;
import com.taldarex.seene.android.util.ExceptionUtils;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.ndk.OeModel;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

import timber.log.Timber;

public class CardboardScenesFeedActivity extends CardboardActivity implements RoboContext {

    /**
     * restartLoader with one of these ids replaces the earlier request of that kind, so only one
     * scenes load and one model load are active at a time.
     */
    private static final int LOADER_SCENES_ID = 0;
    private static final int LOADER_OEMODEL_ID = 1;

    public static Intent createIntent(String sceneFeedId) {
        return createIntent(sceneFeedId, 0);
    }

    /**
     * The extras written here are the ones handleIntent reads back; the one-argument form starts
     * at position 0.
     */
    public static Intent createIntent(String sceneFeedId, int position) {
        return new Intents.Builder("cardboard.scenes.feed.VIEW")
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", sceneFeedId)
                .add("com.taldarex.seene.android.core.extra.POSITION", position)
                .toIntent();
    }

    @Inject
    Bus eventBus;
    @Inject
    SceneStore sceneStore;
    @Inject
    @PicassoDefault
    Picasso picasso;

    CardboardOeModelView cardboardView;
    CardboardOverlayProgressView overlayProgressView;
    CardboardOverlaySceneMetaView overlaySceneMetaView;

    /**
     * Backs getScopedObjectMap, which RoboContext requires for the objects RoboGuice scopes to
     * this activity.
     */
    HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    private String sceneFeedId;

    /**
     * Index into scenes of the scene being shown or requested; while another page is being fetched
     * it may point past the loaded list.
     */
    private int sceneFeedPosition = 0;
    /**
     * Starts empty so the size checks in trySetPositionAndShowScene work before the first load
     * finishes.
     */
    private List<Scene> scenes = Collections.emptyList();
    private ResourcePager<Scene> sceneResourcePager;
    private Scene currentScene;

    /**
     * Kept so a newer request can remove a still-pending post; each runnable clears its own field
     * when it runs.
     */
    private Runnable refreshScenesRunnable;
    private Runnable resetOrientationRunnable;

    private final Handler handler = new Handler();

    // Lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Members are injected before handleIntent, which needs the injected sceneStore; views are
        // bound later by ButterKnife, after setContentView.
        RoboInjector injector = RoboGuice.getInjector(this);
        injector.injectMembersWithoutViews(this);

        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

        setContentView(R.layout.activity_cardboard_scene);
        ButterKnife.inject(this);

        cardboardView.setSettingsButtonEnabled(false);
        cardboardView.setReverseRotation(PreferenceUtils.isSceneRotationReversed(this));
        // Registers the view with the CardboardActivity base class.
        setCardboardView(cardboardView);
    }

    @Override
    protected void onDestroy() {
        try {
            // The finally ensures super.onDestroy runs even if tearing down the injector throws.
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks for another scenes load from the same pager.
        requestRefreshScenes();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for any later reads.
        setIntent(intent);
        handleIntent(intent);
        requestRefreshScenes();
    }

    private void handleIntent(Intent intent) {
        final String sceneFeedId = intent.getStringExtra("com.taldarex.seene.android.core.extra.SCENE_FEED_ID");
        // Without a feed id the current pager is kept, but the position is still replaced, falling
        // back to 0 when the extra is absent.
        if (sceneFeedId != null) {
            setSceneFeedId(sceneFeedId);
        }
        sceneFeedPosition = intent.getIntExtra("com.taldarex.seene.android.core.extra.POSITION", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the intent uses for the position.
        outState.putInt("com.taldarex.seene.android.core.extra.POSITION", sceneFeedPosition);
    }

    // Cardboard callback methods

    @Override
    public void onCardboardTrigger() {
        super.onCardboardTrigger();
        showNextScene();
        eventBus.publish(EventQueue.TRACKING, UserActionEvent.fromCardboardMagnetTrigger());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are handled only when the base class did not consume the key; any other
        // unconsumed key returns false so the system handles it. Example: volume-up at position 0
        // asks for position -1, which wraps to the last loaded scene.
        if (!super.onKeyDown(keyCode, event)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    showNextScene();
                    break;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    showPreviousScene();
                    break;

                default:
                    return false;
            }
        }
        return true;
    }

    // Scenes feed methods

    private void setSceneFeedId(String sceneFeedId) {
        this.sceneFeedId = sceneFeedId;
        // Every later refresh calls next on this same pager, so the feed is paged forward rather
        // than restarted.
        sceneResourcePager = sceneStore.pageFeedScenes(sceneFeedId);
    }

    private void requestRefreshScenes() {
        if (refreshScenesRunnable != null) {
            handler.removeCallbacks(refreshScenesRunnable);
        }
        // The restart runs on a later main-loop turn; a second request before then removes the
        // first, so only one restart happens.
        handler.post(refreshScenesRunnable = new Runnable() {
            @Override
            public void run() {
                refreshScenes();
                refreshScenesRunnable = null;
            }
        });
    }

    private void refreshScenes() {
        // No loader is started for an activity that is closing.
        if (isFinishing()) {
            return;
        }
        getLoaderManager().restartLoader(
                LOADER_SCENES_ID,
                null,
                new ScenesLoaderListener(this, sceneResourcePager));
        // The spinner stays up until a model arrives; if the scenes load fails it is never
        // cleared.
        showLoading(true);
    }

    public void onScenesLoaded(List<Scene> scenes) {
        setScenes(scenes);
        // The position set before the load is applied again, which is how a step past the end
        // continues once the next page arrives.
        trySetPositionAndShowScene(sceneFeedPosition);
    }

    private void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    /**
     * Picks a case by position: inside a non-empty list, with negatives wrapping to the last
     * scene; a negative position on an empty list, which does nothing; or at or past the size.
     * Example: with 10 scenes and more pages, position 10 is kept and a refresh is requested; when
     * the list grows to 20, onScenesLoaded shows index 10. Without more pages it resets to 0.
     */
    private void trySetPositionAndShowScene(int position) {
        Scene scene;

        // Within scene bounds, or before the first scene
        if (position < scenes.size() && !scenes.isEmpty()) {
            // Before the first scene, wrap around to the last
            if (position < 0) {
                sceneFeedPosition = scenes.size() - 1;
            } else {
                sceneFeedPosition = position;
            }
            scene = scenes.get(sceneFeedPosition);
        }

        else if (position < scenes.size()) {
            // Reached only when the list is empty and the position is negative.
            return;
        }

        // Past the last loaded scene
        else {
            // Make another request to try to add more scenes
            if (sceneResourcePager.hasNext()) {
                sceneFeedPosition = position;
                requestRefreshScenes();
                return;
            }
            // We're at the last scene, loop back to the first
            sceneFeedPosition = 0;
            // With nothing loaded and no further pages, no scene is shown.
            if (!scenes.isEmpty()) {
                scene = scenes.get(sceneFeedPosition);
            } else {
                scene = null;
            }
        }

        if (scene != null) {
            // currentScene is set before its model loads; onOeModelLoaded reads it to fill the
            // overlays.
            currentScene = scene;
            showLoading(true);
            loadOeModel(currentScene);
        }
    }

    private void showPreviousScene() {
        trySetPositionAndShowScene(sceneFeedPosition - 1);
    }

    private void showNextScene() {
        trySetPositionAndShowScene(sceneFeedPosition + 1);
    }

    private void loadOeModel(Scene scene) {
        if (scene == null || isFinishing()) {
            return;
        }
        // The scene reaches the loader as a Serializable in the args bundle, and
        // OeModelLoaderListener reads it back under the same key.
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        getLoaderManager().restartLoader(
                LOADER_OEMODEL_ID,
                args,
                new OeModelLoaderListener(this));
    }

    /**
     * Called by OeModelLoaderListener only on success, so after a load error the spinner stays up.
     */
    public void onOeModelLoaded(OeModel oeModel) {
        cardboardView.show(oeModel);
        showLoading(false);
        // The orientation reset is posted to run on a later main-loop turn, after the new model
        // has been handed to the view.
        requestResetOrientation();
        configureSceneMetaView(currentScene);
    }

    private void showLoading(boolean isLoading) {
        overlayProgressView.show(isLoading);
        // The progress and meta overlays are always shown opposite each other.
        overlaySceneMetaView.show(!isLoading);
    }

    private void configureSceneMetaView(Scene scene) {
        if (scene == null || isFinishing()) {
            return;
        }

        // The caption is set for every scene, while the username and avatar are set only when the
        // scene has a user.
        overlaySceneMetaView.setCaption(scene.getCaption());
        User user = scene.getUser();
        if (user != null) {
            overlaySceneMetaView.setUsername(user.getUsername());
            PicassoUtils.loadAvatar(user, R.dimen.thumb_small, this, picasso)
                    .into(overlaySceneMetaView);
        }
    }

    private void requestResetOrientation() {
        if (resetOrientationRunnable != null) {
            handler.removeCallbacks(resetOrientationRunnable);
        }
        // Requests made before the post runs collapse into a single reset.
        handler.post(resetOrientationRunnable = new Runnable() {
            @Override
            public void run() {
                cardboardView.resetOrientation();
                resetOrientationRunnable = null;
            }
        });
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    // Inner classes

    private static final class ScenesLoaderListener implements LoaderManager.LoaderCallbacks<List<Scene>> {
        /**
         * The pager is captured when the listener is made, so a feed change affects only restarts
         * made afterwards.
         */
        private final ResourcePager<Scene> sceneResourcePager;

        /**
         * Held weakly so a pending load does not keep the activity alive; a cleared reference or a
         * finishing activity drops the result.
         */
        private WeakReference<CardboardScenesFeedActivity> activityRef;

        private ScenesLoaderListener(CardboardScenesFeedActivity activity, ResourcePager<Scene> sceneResourcePager) {
            this.activityRef = new WeakReference<>(activity);
            this.sceneResourcePager = sceneResourcePager;
        }

        @Override
        public Loader<List<Scene>> onCreateLoader(int id, Bundle args) {
            return new ResourcePagerLoader<>(activityRef.get(), sceneResourcePager);
        }

        @Override
        public void onLoadFinished(Loader<List<Scene>> loader, List<Scene> data) {
            CardboardScenesFeedActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // On error the failure is only logged, leaving the list and the spinner unchanged.
            Exception exception = ExceptionUtils.getException(loader);
            if (exception != null) {
                Timber.e(exception, "Exception loading scenes");
            } else {
                activity.onScenesLoaded(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Scene>> loader) {
        }
    }

    private static class ResourcePagerLoader<R> extends AccountScopedThrowableLoader<List<R>> {
        private final ResourcePager<R> resourcePager;

        private ResourcePagerLoader(Context context, ResourcePager<R> resourcePager) {
            super(context, null);
            this.resourcePager = resourcePager;
        }

        @Override
        public List<R> loadData() throws Exception {
            // Each load advances the pager by one page and returns what getResources reports
            // afterwards.
            resourcePager.next();
            return resourcePager.getResources();
        }
    }

    private static final class OeModelLoaderListener implements LoaderManager.LoaderCallbacks<OeModel> {
        /**
         * Weak for the same reason as in ScenesLoaderListener.
         */
        private WeakReference<CardboardScenesFeedActivity> activityRef;

        public OeModelLoaderListener(CardboardScenesFeedActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Loader<OeModel> onCreateLoader(int id, Bundle args) {
            // Reads the scene that loadOeModel put into the bundle.
            Scene scene = (Scene) args.getSerializable("com.taldarex.seene.android.core.extra.SCENE");
            return new OeModelLoader(activityRef.get(), scene);
        }

        @Override
        public void onLoadFinished(Loader<OeModel> loader, OeModel data) {
            CardboardScenesFeedActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Errors are only logged, so the spinner stays up and the previous model remains in
            // the view.
            Exception exception = ExceptionUtils.getException(loader);
            if (exception != null) {
                Timber.e(exception, "Exception loading oeModel");
            } else {
                activity.onOeModelLoaded(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<OeModel> loader) {
        }
    }

    private static class OeModelLoader extends AccountScopedThrowableLoader<OeModel> {
        private final Scene scene;

        @Inject
        Provider<AssetStore> assetStoreProvider;

        private OeModelLoader(Context context, Scene scene) {
            super(context, null);
            this.scene = scene;
        }

        @Override
        public OeModel loadData() throws Exception {
            // The AssetStore is obtained from the provider at load time, not when the loader is
            // constructed.
            return assetStoreProvider.get().getOeModel(scene);
        }
    }
}
