/*
 * Runs the scene editing screen. A ModelViewFragment draws the scene, and a lower panel switches
 * between a filter-preview, a depth-of-field and a caption fragment, chosen with the mode icons.
 * Filter and depth choices become FilterSpec lists through the injected FilterResourceLoader.
 * These lists are kept in fields, pushed to the OeModelViewer, and reapplied in onResume. Done
 * saves the shown model with the chosen privacy mode through a SaveSceneWithFilesTask, first
 * baking active filters into its texture. Cancel asks for confirmation and then deletes the scene
 * through a DeleteSceneTask. A ReviewEvent published in onCreate is closed at most once, with an
 * accept, dismiss or leave reason, by whichever path first clears reviewStartEvent.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.DeleteSceneTask;
import com.taldarex.seene.android.core.scene.SaveSceneWithFilesTask;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.ReviewEvent;
import com.taldarex.seene.android.events.UserActionEvent;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.navigation.RequestCodes;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.android.ui.util.DoneCancelActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.BitmapAsyncListener;
import com.taldarex.seene.ndk.Cache;
import com.taldarex.seene.ndk.ModelView;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.OeModelViewer;
import com.taldarex.seene.ndk.Texture;
import com.taldarex.seene.ndk.filter.FilterResource;
import com.taldarex.seene.ndk.filter.FilterResourceLoader;
import com.taldarex.seene.ndk.filter.FilterSpec;
import com.taldarex.seene.ndk.util.BitmapUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import timber.log.Timber;

/**
 * This is the main screen to filter, set depth in focus, edit the caption and change privacy mode.
 */
public class SceneEditActivity extends DoneCancelActivity
        implements SceneDepthFragment.DepthIntensityChangedListener, SceneEditCaptionFragment.CaptionChangedListener,
        SceneFilterPreviewer, SceneFilterPreviewsFragment.OnFilterResourceSelectedListener, ModelView.OnModelShowListener, ModelView.OnTouchListener {
    /**
     * Only marks ints that hold one of the EDIT_MODE_* values. With source retention, the
     * annotation is gone at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditMode {
    }

    /**
     * These values select the fragment and the highlighted icon in configureEditModeViews. Privacy
     * has no mode value; its icon opens a popup menu instead.
     */
    public static final int EDIT_MODE_FILTERS = 0;
    public static final int EDIT_MODE_DOF = 1;
    public static final int EDIT_MODE_SHARE = 2;

    /**
     * Package-private so that the generated view injector can assign them directly. They are null
     * before injection and after reset.
     */
    ImageView ivModeFilter;
    ImageView ivModeDof;
    ImageView ivModeShare;
    ImageView ivModePrivacy;

    /**
     * Taken from the layout in onCreate. getOeModelViewer reads the viewer through it, so all
     * viewer calls become no-ops once onDestroy nulls it.
     */
    private ModelViewFragment modelViewFragment;
    private Scene scene;

    /**
     * Built once in onCreate. onCancel only calls confirm on it, and onDialogResult calls execute
     * after the user accepts.
     */
    private DeleteSceneTask deleteSceneTask;
    /**
     * Non-null only while a save is running. saveSceneWithOeModel uses it to refuse a second save,
     * and the task's onFinally clears it so a failed save can be retried.
     */
    private SaveSceneWithFilesTask saveSceneWithFilesTask;

    // Privacy mode when leaving.
    private ScenePrivacyMode desiredScenePrivacyMode;

    // Current edition mode.
    private @EditMode
    int selectedEditMode;
    // Fragment shown for the current edition mode.
    private Fragment editModeFragment;

    // Fragments are lazy loaded when needed.
    private SceneFilterPreviewsFragment filterPreviewsFragment;
    private SceneDepthFragment depthFragment;
    private SceneEditCaptionFragment shareFragment;
    // Cache OeModelViewer
    private ModelView modelView;

    /**
     * The last plain filter applied. null means none, and onResume skips it when null.
     */
    private List<FilterSpec> filterSpecs;
    /**
     * The current depth-of-field specs. They are null while depth is off, so onResume only
     * restores depth that was enabled.
     */
    private List<FilterSpec> depthFilterSpecs;
    /**
     * Changed only through setDepthEnabled. It is also reported in every ReviewEvent stop.
     */
    private boolean depthEnabled;

    /**
     * Filled by dependency injection. Every filter path uses it, so it must be set before any
     * filter or depth callback arrives.
     */
    @Inject
    FilterResourceLoader filterResourceLoader;

    /**
     * The start event of the tracking session. Each stop path publishes a stop only while this is
     * non-null and then nulls it, so a session is closed at most once.
     */
    private ReviewEvent reviewStartEvent;

    /**
     * The scene travels as an intent extra that onCreate reads back. With CLEAR_TOP and
     * SINGLE_TOP, an instance already on the task stack is brought to the top and reused, and the
     * activities above it are removed.
     */
    public static Intent createIntent(Scene scene) {
        return new Intents.Builder("scene.edit.VIEW")
                .scene(scene)
                .toIntent()
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The privacy mode read here is only a starting value; the block below replaces it through
        // setDesiredPrivacyMode.
        scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        desiredScenePrivacyMode = ScenePrivacyMode.from(scene);
        setContentView(R.layout.activity_scene_edit);

        // Must follow setContentView, because the injector looks up the mode icons in the inflated
        // layout.
        ButterKnife.inject(this);

        modelViewFragment = (ModelViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fr_oemodel);

        // Cached so that onResume and onDestroy can add and remove listeners without going through
        // the fragment.
        modelView = modelViewFragment.getModelView();
        // Starts in caption mode. isEditModeSupported only restricts depth mode, so this selection
        // is always accepted.
        setSelectedEditMode(EDIT_MODE_SHARE);

        // Bind privacy mode toggle to last selected mode.

        ScenePrivacyMode privacyMode = ScenePrivacyMode.from(scene);
        // INVALID means the scene has no usable mode, so the last choice stored in preferences is
        // used. setDesiredPrivacyMode also writes the mode back to preferences and updates the
        // icon.
        if (privacyMode == ScenePrivacyMode.INVALID) {
            setDesiredPrivacyMode(PreferenceUtils.getSelectedScenePrivacyMode(this));
        } else {
            setDesiredPrivacyMode(privacyMode);
        }

        // Both outcomes close the screen: success finishes quietly, and failure shows a toast
        // first.
        deleteSceneTask = new DeleteSceneTask(this, scene) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                Timber.d("Successfully deleted scene with id: %s", scene.getId());
                // Go back to previous screen.
                SceneEditActivity.this.finish();
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
                ToastUtils.show(SceneEditActivity.this, R.string.error_scene_delete);
                SceneEditActivity.this.finish();
            }

            // Runs after either outcome. Nulling reviewStartEvent stops onDestroy from publishing
            // a second stop with the leave reason.
            @Override
            protected void onFinally() throws RuntimeException {
                // A dismissal marks the session as ending through deletion.
                if (reviewStartEvent != null) {
                    SceneEditActivity.this.getEventBus().publish(
                            EventQueue.TRACKING,
                            ReviewEvent.forStop(
                                    reviewStartEvent,
                                    ReviewEvent.STOP_REASON_DISMISS,
                                    depthEnabled));
                    reviewStartEvent = null;
                }
            }
        };

        // Publish start tracking
        reviewStartEvent = ReviewEvent.forStart();
        eventBus.publish(EventQueue.TRACKING, reviewStartEvent);
    }

    @Override
    protected void onResume() {
        // Listeners are added on every resume. The stored specs are reapplied so the viewer shows
        // the same filter and depth choices when the screen returns.
        super.onResume();
        // Apply previous settings.
        if (modelView != null) {
            modelView.addOnTouchListener(this);
            modelView.addOnOeModelShowListener(this);
        }

        if (filterSpecs != null) {
            setFilter(filterSpecs);
        }
        if (depthFilterSpecs != null) {
            setDepthFilter(depthFilterSpecs);
        }
    }

    /**
     * Listeners are removed before the references are dropped. A leave stop is only published when
     * neither a save nor a delete has already closed the session. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        if (modelView != null) {
            modelView.removeOnTouchListener(this);
            modelView.removeOnOeModelShowListener(this);
        }

        scene = null;
        modelViewFragment = null;
        modelView = null;
        deleteSceneTask = null;
        saveSceneWithFilesTask = null;
        editModeFragment = null;
        filterPreviewsFragment = null;
        depthFragment = null;
        shareFragment = null;

        if (reviewStartEvent != null) {
            getEventBus().publish(
                    EventQueue.TRACKING,
                    ReviewEvent.forStop(
                            reviewStartEvent,
                            ReviewEvent.STOP_REASON_LEAVE,
                            depthEnabled));
            reviewStartEvent = null;
        }

        super.onDestroy();
    }

    public OeModelViewer getOeModelViewer() {
        // Returns null after onDestroy, so async callbacks that arrive late see no viewer and do
        // nothing.
        return modelViewFragment != null ? modelViewFragment.getModelView() : null;
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Only an accepted delete confirmation does anything. Any other request code or result is
        // ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // The delete confirmation is the one shown by deleteSceneTask.confirm() from
                // onCancel.
                case RequestCodes.SCENE_DELETE:
                    deleteSceneTask.execute();
                    break;
            }
        }
    }

    /**
     * Does nothing when there is no viewer or the activity is finishing. Without active filters,
     * the shown model is saved as it is. Otherwise the viewer renders a filtered bitmap
     * asynchronously, and that bitmap replaces the model's texture before saving, so the saved
     * scene looks the way it was previewed. A repeated tap while a save runs is rejected inside
     * saveSceneWithOeModel.
     */
    @Override
    public void onDone() {
        final OeModelViewer oeModelViewer = getOeModelViewer();
        if (oeModelViewer == null || isFinishing()) {
            return;
        }

        final OeModel oeModel = oeModelViewer.getShown();
        final boolean filtersActive = oeModelViewer.areFiltersActive();

        if (!filtersActive) {
            saveSceneWithOeModel(scene, oeModel);
            return;
        }

        oeModelViewer.generateFilteredBitmap(new BitmapAsyncListener() {
            @Override
            public void onGenerated(Bitmap output) {
                oeModel.setTexture(new Texture(output));
                saveSceneWithOeModel(scene, oeModel);
            }
        });
    }

    @Override
    public void onCancel() {
        // Does not delete directly. The confirmation result comes back through onDialogResult with
        // the SCENE_DELETE request code.
        deleteSceneTask.confirm();
    }

    // CallBack from OeModelViewer when we ask to show an OeModel to it.
    @Override
    public void onShown(boolean success) {
        // The views are configured again after a successful load, because depth support is decided
        // by the viewer. This shows or hides the depth icon once the model is known.
        if (success) {
            // Update UI after load.
            configureEditModeViews();
        }
    }

    @Override
    public void onTouch(float x, float y, int type) {
        // Only a touch-down in depth mode acts. The first such touch turns depth on, which loads
        // the default depth specs. Later touches find depth already enabled, so setDepthEnabled
        // does nothing and only the focus point moves to the touch coordinates.
        if (type == MotionEvent.ACTION_DOWN) {
            if (getSelectedEditMode() == EDIT_MODE_DOF) {
                setDepthEnabled(true);
                setDepth(x, y);
            }
        }
    }

    @Override
    public void onDoubleTap() {
        // no-op
    }

    @Override
    public void onTripleTap() {
        // no-op
    }

    /**
     * Only one save runs at a time, and it uses the privacy mode chosen when the save starts. On
     * success, the task closes tracking with the accept reason, reports the privacy change, opens
     * the home scenes screen for the scene's user, and finishes. On failure it only shows a toast,
     * so the user stays on this screen.
     */
    private void saveSceneWithOeModel(Scene scene, OeModel oeModel) {
        if (saveSceneWithFilesTask != null) {
            return;
        }
        saveSceneWithFilesTask = new SaveSceneWithFilesTask(
                this,
                scene,
                oeModel,
                desiredScenePrivacyMode) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                // Publish end tracking
                if (reviewStartEvent != null) {
                    SceneEditActivity.this.getEventBus().publish(
                            EventQueue.TRACKING,
                            ReviewEvent.forStop(
                                    reviewStartEvent,
                                    ReviewEvent.STOP_REASON_ACCEPT,
                                    depthEnabled, getDesiredPrivacyMode()));
                    reviewStartEvent = null;
                }
                // Publish privacy mode change.
                SceneEditActivity.this.getEventBus().publish(EventQueue.TRACKING, UserActionEvent.fromScenePrivacy(
                        getInitialPrivacyMode(), getDesiredPrivacyMode(),
                        getContext().getClass().getSimpleName(),
                        scene.getId()));
                SceneEditActivity.this.startActivity(HomeScenesActivity.createIntent(scene.getUser(), 0));
                SceneEditActivity.this.finish();
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
                ToastUtils.show((Activity) getContext(), ex, R.string.error_scene_save);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Clearing the field here, after success or failure, is what lets onDone start a
                // new save.
                saveSceneWithFilesTask = null;
            }
        };
        saveSceneWithFilesTask.create();
    }

    @Override
    public void previewAsync(final FilterResource filterResource, final BitmapAsyncListener listener) {
        final Cache<String, Bitmap> imageCache = filterResourceLoader.getImageCache();
        final String key = String.valueOf(filterResource);
        Bitmap cached = null;
        if (imageCache != null) {
            cached = imageCache.get(key);
        }
        if (cached != null && listener != null) {
            listener.onGenerated(cached);
        } else {
            filterResource.setPreview(true);
            filterResourceLoader.generateFilterSpecsAsync(filterResource, new FilterResourceLoader.FilterSpecsAsyncListener() {
                @Override
                public void onGenerated(final List<FilterSpec> filterSpecs) {
                    filterResource.setPreview(false);
                    final OeModelViewer oeModelViewer = getOeModelViewer();
                    if (oeModelViewer != null) {
                        oeModelViewer.generateFilteredPreviewBitmap(filterSpecs, new BitmapAsyncListener() {
                            @Override
                            public void onGenerated(Bitmap input) {
                                Bitmap rotated = BitmapUtils.rotate(input, 90);
                                if (imageCache != null) {
                                    imageCache.put(key, rotated);
                                }
                                if (listener != null) {
                                    listener.onGenerated(rotated);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Tints the filter, depth and share icons. The icon whose id matches the given view gets the
     * selected tint, and the others get the normal tint. The privacy icon is not in the list, so
     * it keeps its own look. The argument must already be injected, because its id is read.
     */
    private void setActiveEditModeImageView(ImageView currentModeImageView) {
        final int[] allImageViews = {
                R.id.iv_mode_filter,
                R.id.iv_mode_dof,
                R.id.iv_mode_share
        };

        for (int i = 0; i < allImageViews.length; i++) {
            int id = allImageViews[i];
            View iv = findViewById(id);
            if (iv == null) {
                continue;
            }
            ((ImageView) iv).setColorFilter(id != currentModeImageView.getId()
                    ? getResources().getColor(R.color.scene_editmode_icon_tint)
                    : getResources().getColor(R.color.scene_editmode_icon_tint_selected));
        }
    }

    private void showAsEditMode(Fragment fragment) {
        // Skipping the fragment that is already current keeps repeated configureEditModeViews
        // calls from removing and re-adding the same fragment.
        if (fragment != editModeFragment) {
            editModeFragment = showFragment(fragment, R.id.fl_edit_mode, null, false);
        }
    }

    private Fragment showFragment(Fragment fragment, int container,
                                 String tag, boolean allowStateLoss) {
        // The method returns null for null input, and otherwise returns that same fragment.
        if (fragment == null) {
            return null;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adding a fragment that is already added throws, so it is removed first.
        // executePendingTransactions runs that removal before the new add is built.
        if (fragment.isAdded()) {
            // Unregister fragment.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit(); // Action is not immediate.
            // Ensure commit execution.
            fragmentManager.executePendingTransactions();
        }

        // Register fragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Ensure we leave room for the fragment.
        Fragment attachedFragment = fragmentManager.findFragmentById(container);
        // Whatever fragment sits in the container is removed in the same transaction as the add,
        // so only one edit fragment is shown at a time.
        if (attachedFragment != null) {
            transaction.remove(attachedFragment);
        }

        // Attach new fragment.
        transaction.add(container, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Its only caller passes false, so it uses a plain commit, which throws after state has
        // been saved.
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        return fragment;
    }

    private SceneFilterPreviewsFragment getFilterPreviewsFragment() {
        // Each panel fragment is created once, with the current scene, and reused. Switching modes
        // therefore keeps each panel's instance.
        if (filterPreviewsFragment == null) {
            filterPreviewsFragment = SceneFilterPreviewsFragment.newInstance(scene);
        }
        return filterPreviewsFragment;
    }

    private SceneDepthFragment getDepthFragment() {
        if (depthFragment == null) {
            depthFragment = SceneDepthFragment.newInstance(scene);
        }
        return depthFragment;
    }

    private SceneEditCaptionFragment getShareFragment() {
        if (shareFragment == null) {
            shareFragment = SceneEditCaptionFragment.newInstance(scene);
        }
        return shareFragment;
    }

    private void configureEditModeViews() {
        // A mode value outside the three constants matches no case, so only the depth icon's
        // visibility is updated.
        switch (selectedEditMode) {
            case EDIT_MODE_FILTERS:
                showAsEditMode(getFilterPreviewsFragment());
                setActiveEditModeImageView(ivModeFilter);
                break;
            case EDIT_MODE_DOF:
                showAsEditMode(getDepthFragment());
                setActiveEditModeImageView(ivModeDof);
                break;
            case EDIT_MODE_SHARE:
                showAsEditMode(getShareFragment());
                setActiveEditModeImageView(ivModeShare);
                break;
        }

        // Hide depth mode if not applicable.
        UIUtils.setGone(ivModeDof, isEditModeSupported(EDIT_MODE_DOF) ? false : true);
    }

    private void setSelectedEditMode(@EditMode int mode) {
        // An unsupported mode is ignored and the current selection stays. For example, tapping
        // depth while the viewer lacks depth support changes nothing.
        if (isEditModeSupported(mode)) {
            selectedEditMode = mode;
            configureEditModeViews();
        }
    }

    /**
     * Only depth mode depends on the viewer: it needs a viewer that reports depth support. Filter
     * and share modes are always supported, even when there is no viewer.
     */
    private boolean isEditModeSupported(@EditMode int mode) {
        boolean supported = true;
        OeModelViewer oeModelViewer = getOeModelViewer();
        switch (mode) {
            case EDIT_MODE_DOF:
                supported = oeModelViewer != null && oeModelViewer.isDepthFilterSupported();
                break;
        }
        return supported;
    }

    public @EditMode
    int getSelectedEditMode() {
        return selectedEditMode;
    }

    // ***** FILTERS *****

    private void loadFilters(List<FilterSpec> filterSpecs) {
        // (re-)apply all filters.
        OeModelViewer oeModelViewer = getOeModelViewer();
        if (oeModelViewer != null) {
            // Plain filter specs and depth specs both reach the viewer through this same
            // applyFilter call.
            oeModelViewer.applyFilter(filterSpecs);
        }
    }


    private void setDepthEnabled(boolean enabled) {
        // Returns early when the state does not change, so repeated touches or small slider moves
        // do not rebuild the specs. Enabling builds the default depth specs from the
        // depthfilter_dof resource; disabling clears them.
        if (depthEnabled != enabled) {
            depthEnabled = enabled;
            if (depthEnabled) {
                FilterResource filterResource = filterResourceLoader
                        .createFilterResource(scene, R.array.depthfilter_dof);
                setDepthFilter(filterResourceLoader.generateFilterSpecs(filterResource));
            } else {
                clearDepthFilter();
            }
        }
    }

    private void setDepthFilter(List<FilterSpec> filterSpecs) {
        // After the specs are applied, the first spec's intensity and focus point are pushed to
        // the viewer. The intensity is also sent to the depth panel, if it exists, so the panel
        // matches the filter. An empty list is applied but leaves those values untouched.
        depthFilterSpecs = filterSpecs;
        loadFilters(depthFilterSpecs);
        FilterSpec depthFilterSpec = depthFilterSpecs.isEmpty()
                ? null
                : depthFilterSpecs.get(0);
        if (depthFilterSpec != null) {
            float intensity = depthFilterSpec.getIntensity();
            float depthPointX = depthFilterSpec.getDepthPointX();
            float depthPointY = depthFilterSpec.getDepthPointY();
            setDepthIntensity(intensity);
            setDepth(depthPointX, depthPointY);
            if (depthFragment != null) {
                depthFragment.setDepthIntensity(intensity);
            }
        }
    }

    private void clearDepthFilter() {
        // Nulled so that onResume does not restore depth after it has been turned off.
        depthFilterSpecs = null;
        OeModelViewer oeModelViewer = getOeModelViewer();
        if (oeModelViewer != null) {
            oeModelViewer.clearDepthFilter();
        }
    }

    private void setFilter(List<FilterSpec> filterSpecs) {
        this.filterSpecs = filterSpecs;
        loadFilters(this.filterSpecs);
    }

    private void clearFilter() {
        // Nulled so that onResume does not apply the filter again after the viewer's filter is
        // cleared.
        this.filterSpecs = null;
        OeModelViewer oeModelViewer = getOeModelViewer();
        if (oeModelViewer != null) {
            oeModelViewer.clearFilter();
        }
    }

    private void setDepth(float x, float y) {
        // The point is written into every depth spec, so reapplying the specs in onResume restores
        // the latest focus point and not the default one.
        if (depthFilterSpecs != null) {
            for (FilterSpec filterSpec : depthFilterSpecs) {
                filterSpec.setDepthPointX(x);
                filterSpec.setDepthPointY(y);
            }
        }
        OeModelViewer oeModelViewer = getOeModelViewer();
        if (oeModelViewer != null) {
            oeModelViewer.setDepthFilterDepth(x, y);
        }
    }

    private void setDepthIntensity(float intensity) {
        // As with the focus point, the intensity is stored in the specs so that a later reapply
        // keeps it. The viewer is always updated, even when depth is off.
        if (depthFilterSpecs != null) {
            for (FilterSpec filterSpec : depthFilterSpecs) {
                filterSpec.setIntensity(intensity);
            }
        }
        OeModelViewer oeModelViewer = getOeModelViewer();
        if (oeModelViewer != null) {
            oeModelViewer.setDepthFilterIntensity(intensity);
        }
    }

    // Callbacks

    @Override
    public void onFilterResourceSelected(FilterResource filterResource) {
        // The filter code is recorded on the scene so that it is included when the scene is saved.
        if (this.scene != null) {
            this.scene.setFilterCode(filterResource.getCode());
        }
        setFilter(filterResourceLoader.generateFilterSpecs(filterResource));
    }

    @Override
    public void onDepthIntensityChanged(float intensity) {
        // 0.05 separates off from on. For example, 0.3 enables depth, which applies the default
        // specs and their own intensity, and then setDepthIntensity overrides that with 0.3. A
        // value of 0.05 disables depth and nulls the specs, so the following setDepthIntensity
        // only passes 0.05 to the viewer.
        if (intensity > 0.05f) {
            setDepthEnabled(true);
        }
        if (intensity <= 0.05f) {
            setDepthEnabled(false);
        }
        setDepthIntensity(intensity);
    }

    /**
     * The three mode handlers are bound to the icon clicks by the generated view injector, and
     * each only requests a mode change.
     */
    public void onModeFilterClicked(View view) {
        setSelectedEditMode(EDIT_MODE_FILTERS);
    }

    public void onModeDofClicked(View view) {
        setSelectedEditMode(EDIT_MODE_DOF);
    }

    public void onModeShareClicked(View view) {
        setSelectedEditMode(EDIT_MODE_SHARE);
    }

    public void onModePrivacyClicked(View view) {
        // Menu items map to PRIVATE, PUBLIC or OFFLINE. An unknown item id returns false and
        // leaves the mode unchanged. The chosen mode takes effect at once for the next save.
        PopupMenu popupMenu = new PopupMenu(SceneEditActivity.this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.privacy_options, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean ret = false;
                ScenePrivacyMode selectedPrivacyMode = null;
                switch (item.getItemId()) {
                    case R.id.menu_privacy_private:
                        selectedPrivacyMode = ScenePrivacyMode.PRIVATE;
                        break;
                    case R.id.menu_privacy_public:
                        selectedPrivacyMode = ScenePrivacyMode.PUBLIC;
                        break;
                    case R.id.menu_privacy_offline:
                        selectedPrivacyMode = ScenePrivacyMode.OFFLINE;
                        break;
                }
                if (selectedPrivacyMode != null) {
                    setDesiredPrivacyMode(selectedPrivacyMode);
                    ret = true;
                }
                return ret;
            }
        });
        popupMenu.show();
    }

    private void setDesiredPrivacyMode(ScenePrivacyMode selectedPrivacyMode) {
        // Writing to preferences makes this choice the fallback for later scenes whose mode is
        // INVALID. The icon is checked for null because reset clears it.
        PreferenceUtils.setSelectedScenePrivacyMode(this, selectedPrivacyMode);
        if (ivModePrivacy != null) {
            ivModePrivacy.setImageResource(getPrivacyModeDrawableRedId(selectedPrivacyMode));
        }
        this.desiredScenePrivacyMode = selectedPrivacyMode;
    }

    private int getPrivacyModeDrawableRedId(ScenePrivacyMode privacyMode) {
        // INVALID uses the same icon as OFFLINE. A mode matching no case returns 0.
        int resId = 0;
        switch (privacyMode) {
            case PRIVATE:
                resId = R.drawable.ic_visibility_off_white_18dp;
                break;
            case PUBLIC:
                resId = R.drawable.ic_visibility_white_18dp;
                break;
            case INVALID:
            case OFFLINE:
                resId = R.drawable.ic_cloud_off_white_18dp;
                break;
        }
        return resId;
    }

    @Override
    public void onCaptionChanged(String caption) {
        // A null or empty caption is ignored, so clearing the text keeps the scene's previous
        // caption.
        if (this.scene != null && !TextUtils.isEmpty(caption)) {
            this.scene.setCaption(caption);
        }
    }
}
