/*
 * Hosts a scene feed in one or two panels and keeps them in step through one shared position. The
 * feed id and position come from the intent, and the grid flag and position are restored from
 * saved state. Each change (page swipe, grid tap, grid toggle, back or up) updates
 * sceneFeedPosition or showGrid and then calls configurePanels, which swaps fragments into the
 * containers and pushes the position into them. When a secondary container exists, the feed stays
 * primary and the secondary shows the grid or the selected scene's metadata; otherwise the primary
 * alternates between feed and grid, and the drawer is locked and its toggle drawn as an arrow
 * while the grid shows. Scene data comes from a pager obtained from the injected store, which also
 * gates the Cardboard menu item, the badge-handler preference and the Cardboard launch.
 */
package com.taldarex.seene.android.ui.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.PopupMenu;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.core.scene.SceneUtils;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.NfcEvent;
import com.taldarex.seene.android.events.UserActionEvent;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.android.ui.cardboard.CardboardScenesFeedActivity;
import com.taldarex.seene.android.ui.util.ItemsGridFragment;
import com.taldarex.seene.android.ui.util.Refreshable;
import com.taldarex.seene.android.ui.util.VerticalPagerFragment;
import com.taldarex.seene.android.ui.widget.MultiSwipeRefreshLayout;
import com.taldarex.seene.android.util.CardboardUtils;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseScenesFeedActivity extends SeeneActivity
        implements SceneActions.PreparePopupMenuCallback, ItemsGridFragment.OnItemSelectedListener,
        VerticalPagerFragment.OnPageSelectedListener {

    /**
     * Length in milliseconds of the animation that morphs the drawer toggle between menu icon and
     * arrow.
     */
    private static final long DURATION_ANIM_DRAWER_TOGGLE = 500;
    private static final Interpolator INTERPOLATOR_DRAWER_TOGGLE = new DecelerateInterpolator();

    /**
     * Holds the event-bus subscription so onDestroy can drop it in one call.
     */
    private CompositeSubscription subscriptions;
    /**
     * Running toggle animation, kept so a newer call can cancel it; reset to null when it ends.
     */
    private ValueAnimator drawerToggleAnim;

    private String sceneFeedId;
    /**
     * Fragments currently placed in the two containers, or null; compared by identity in
     * showAsPrimaryPanel and showAsSecondaryPanel to skip redundant transactions.
     */
    private Fragment primaryPanel;
    private Fragment secondaryPanel;
    /**
     * -1 means no position yet; handleIntent replaces it with the intent's value or 0, and
     * getMetadataFragment returns null while it is -1.
     */
    private int sceneFeedPosition = -1;

    private boolean showGrid;
    /**
     * True only when the inflated layout has a secondary container; set once in onCreate.
     */
    private boolean showSecondaryPanel;

    @Inject
    SceneActions sceneActions;
    @Inject
    SceneStore sceneStore;

    /**
     * Pager over the current feed's scenes, replaced whenever the feed id changes; while null, the
     * grid toggle is hidden and Cardboard is blocked.
     */
    private ResourcePager<Scene> sceneResourcePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is read first, so sceneFeedId and the pager are set before the layout and
        // panels are configured.
        handleIntent(getIntent());

        setContentView(R.layout.activity_scene_feed);

        subscriptions = new CompositeSubscription();
        // NFC events on the tracking queue can launch the Cardboard view when a badge is detected.
        subscriptions.add(eventBus.queue(EventQueue.TRACKING)
                .ofType(NfcEvent.class)
                .subscribe(new CardboardBadgeSubscriber()));

        showSecondaryPanel = findViewById(R.id.secondary_container) != null;

        // On recreation the fragment manager has already restored the fragments, so the fields are
        // pointed back at them instead of making new ones. The saved position overrides the one
        // handleIntent just read.
        if (savedInstanceState != null) {
            setShowGrid(savedInstanceState.getBoolean("com.taldarex.seene.android.core.extra.GRID", false));
            sceneFeedPosition = savedInstanceState.getInt("com.taldarex.seene.android.core.extra.POSITION",
                    sceneFeedPosition);
            FragmentManager fm = getSupportFragmentManager();
            primaryPanel = fm.findFragmentById(R.id.primary_container);
            secondaryPanel = fm.findFragmentById(R.id.secondary_container);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Panels are first set up here with a normal commit, and the drawer is set without
        // animation so it starts in its final form.
        configurePanels(false);
        configureDrawerLayout(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds the injected actions to this instance on every resume so popup menus and dialogs
        // route here.
        sceneActions.setActivity(this);
        sceneActions.setMenuCallback(this);

        setCanShowScenesInCardboard(canShowScenesInCardboard());
    }

    @Override
    protected void onPause() {
        // Writes the same check as onResume, which turns false once the activity is finishing.
        setCanShowScenesInCardboard(canShowScenesInCardboard());

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        primaryPanel = null;
        secondaryPanel = null;

        // Stops NFC event delivery once the activity goes away.
        subscriptions.unsubscribe();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Panels are dropped only when a different feed id arrives; the same feed keeps its
        // fragments and only the position moves.
        String oldSceneFeedId = sceneFeedId;
        handleIntent(intent);
        if (sceneFeedId != null && !sceneFeedId.equals(oldSceneFeedId)) {
            primaryPanel = null;
            secondaryPanel = null;
        }
        // State loss is allowed here because this call does not go through the normal onCreate
        // setup.
        configurePanels(true);
    }

    /**
     * A missing feed id keeps the current feed, but the position always resets to the intent's
     * value, or 0 when it is absent.
     */
    private void handleIntent(Intent intent) {
        String sceneFeedId = intent.getStringExtra("com.taldarex.seene.android.core.extra.SCENE_FEED_ID");
        if (sceneFeedId != null) {
            setSceneFeedId(sceneFeedId);
        }
        sceneFeedPosition = intent.getIntExtra("com.taldarex.seene.android.core.extra.POSITION", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved keys reuse the intent extra names; onCreate reads them back.
        outState.putBoolean("com.taldarex.seene.android.core.extra.GRID", showGrid);
        outState.putInt("com.taldarex.seene.android.core.extra.POSITION", sceneFeedPosition);
    }

    // region Options Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scenes_feed, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Its checked state mirrors showGrid, which onOptionsItemSelected inverts. In feed mode
        // the toggle stays hidden until the pager holds at least one scene.
        MenuItem toggleGrid = menu.findItem(R.id.menu_toggle_grid);
        if (toggleGrid != null) {
            toggleGrid.setChecked(showGrid);
            if (showGrid) {
                toggleGrid.setTitle(R.string.action_show_feed);
                toggleGrid.setIcon(R.drawable.ic_view_stream_white_24dp);
            } else {
                toggleGrid.setVisible(sceneResourcePager != null && sceneResourcePager.size() > 0);
                toggleGrid.setTitle(R.string.action_show_grid);
                toggleGrid.setIcon(R.drawable.ic_view_module_white_24dp);
            }
        }

        MenuItem cardboard = menu.findItem(R.id.menu_cardboard);
        if (cardboard != null) {
            // Cardboard needs both a compatible device and a non-empty feed.
            cardboard.setVisible(CardboardUtils.isCompatible(this) && canShowScenesInCardboard());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // In single-panel grid mode, Up returns to the feed instead of passing on, which
                // undoes the drawer lock and the arrow set when the grid opened.
                if (showGrid && !showSecondaryPanel) {
                    setShowGrid(false);
                    configurePanels(false);
                    configureDrawerLayout(true);
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            case R.id.menu_toggle_grid:
                // The checked state equals showGrid, so negating it flips the mode; the panels
                // commit normally and then the toggle animates.
                setShowGrid(!item.isChecked());
                configurePanels(false);
                configureDrawerLayout(true);
                break;
            case R.id.menu_cardboard:
                tryShowScenesInCardboard();
                // Tracked with this class's simple name, so each subclass reports its own name.
                eventBus.publish(EventQueue.TRACKING, UserActionEvent.fromCardboardClick(getClass().getSimpleName()));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        super.onDialogResult(requestCode, resultCode, arguments);
        // Forwards dialog results so scene actions started from this screen can complete.
        sceneActions.onDialogResult(requestCode, resultCode, arguments);
    }

    @Override
    public void onPreparePopupMenu(Scene scene, PopupMenu popupMenu) {
        // Two-panel mode hides share and more. Cover update shows only for sharable scenes, and
        // report only for online ones.
        Menu menu = popupMenu.getMenu();

        MenuItem cover = menu.findItem(R.id.menu_cover_update);
        if (cover != null) {
            cover.setVisible(SceneUtils.isSharable(scene));
        }

        MenuItem share = menu.findItem(R.id.menu_share);
        if (share != null) {
            share.setVisible(!showSecondaryPanel);
        }

        MenuItem report = menu.findItem(R.id.menu_report);
        if (report != null) {
            report.setVisible(ScenePrivacyMode.isOnline(scene));
        }

        MenuItem more = menu.findItem(R.id.menu_more);
        if (more != null) {
            more.setVisible(!showSecondaryPanel);
        }
    }

    // endregion

    @Override
    public void onPageSelected(int position) {
        // Swiping the feed moves the shared position, so the grid or metadata panel follows the
        // same scene.
        sceneFeedPosition = position;
        configurePanels(true);
    }

    @Override
    public void onItemSelected(int position) {
        sceneFeedPosition = position;
        if (!showSecondaryPanel) {
            setShowGrid(false);
            configureDrawerLayout(true);
        }
        configurePanels(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes the grid first, unless the nav drawer is open, in which case it goes to
        // super.
        if (showGrid && !isNavDrawerOpen()) {
            setShowGrid(false);
            configurePanels(true);
            configureDrawerLayout(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each feed id gets a fresh pager from the store, so the id and the pager always match.
     */
    private void setSceneFeedId(String sceneFeedId) {
        this.sceneFeedId = sceneFeedId;
        this.sceneResourcePager =
                sceneStore.pageFeedScenes(sceneFeedId);
    }

    /**
     * Dropping both panels forces configurePanels to build fragments for the new id instead of
     * reusing ones bound to the old feed.
     */
    protected void invalidateSceneFeedId(String sceneFeedId) {
        setSceneFeedId(sceneFeedId);
        primaryPanel = null;
        secondaryPanel = null;
        configurePanels(true);
    }

    /**
     * Skipped while finishing. Two-panel with showGrid false puts the feed in the primary
     * container and the metadata for sceneFeedPosition in the secondary; single-panel with
     * showGrid true puts only the grid in the primary. Afterwards each feed or grid panel gets the
     * current position, including reused fragments whose own position is stale.
     */
    private void configurePanels(boolean allowStateLoss) {
        if (!isFinishing()) {
            if (showSecondaryPanel) {
                showAsPrimaryPanel(getFeedFragment(), allowStateLoss);
                showAsSecondaryPanel(showGrid ? getGridFragment() : getMetadataFragment(), allowStateLoss);
            } else {
                showAsPrimaryPanel(showGrid ? getGridFragment() : getFeedFragment(), allowStateLoss);
            }

            if (primaryPanel instanceof ScenesFeedVerticalPagedFragment) {
                ((ScenesFeedVerticalPagedFragment) primaryPanel).setSelectedPosition(sceneFeedPosition);
            }
            if (primaryPanel instanceof ScenesFeedThumbGridFragment) {
                ((ScenesFeedThumbGridFragment) primaryPanel).setSelectedPosition(sceneFeedPosition);
            }
            if (secondaryPanel instanceof ScenesFeedThumbGridFragment) {
                ((ScenesFeedThumbGridFragment) secondaryPanel).setSelectedPosition(sceneFeedPosition);
            }
        }
    }

    private void configureDrawerLayout(boolean animate) {
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout != null) {
            // Locked closed only in single-panel grid mode, where the toggle acts as Up; in
            // two-panel mode the toggle is left alone.
            drawerLayout.setDrawerLockMode(showGrid && !showSecondaryPanel ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
            if (!showSecondaryPanel) {
                configureDrawerToggle(showGrid, animate);
            }
        }
    }

    private void configureDrawerToggle(final boolean arrow, boolean animate) {
        final ActionBarDrawerToggle toggle = getDrawerToggle();
        if (toggle != null) {
            // Cancelling first keeps two animators from driving the toggle at once.
            if (drawerToggleAnim != null) {
                drawerToggleAnim.cancel();
            }

            // Slide offset 1 draws the arrow and 0 the menu icon; opening the grid animates 0 to 1
            // over 500 ms.
            float start = arrow ? 0.f : 1.f;
            float end = arrow ? 1.f : 0.f;
            if (!animate) {
                toggle.onDrawerSlide(null, end);
            } else {
                drawerToggleAnim = ValueAnimator.ofFloat(start, end);
                drawerToggleAnim.setInterpolator(INTERPOLATOR_DRAWER_TOGGLE);
                drawerToggleAnim.setDuration(DURATION_ANIM_DRAWER_TOGGLE);
                drawerToggleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float slideOffset = (Float) valueAnimator.getAnimatedValue();
                        toggle.onDrawerSlide(null, slideOffset);
                    }
                });
                drawerToggleAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared at the end so the next call cancels only a live animation.
                        drawerToggleAnim = null;
                    }
                });
                drawerToggleAnim.start();
            }
        }
    }

    @Override
    protected void requestDataRefresh() {
        requestDataRefresh(true);
    }

    /**
     * Refreshes both panels; fragments that are not Refreshable or not resumed are skipped.
     */
    private void requestDataRefresh(boolean force) {
        tryRefreshFragment(primaryPanel, force);
        tryRefreshFragment(secondaryPanel, force);
    }

    private void tryRefreshFragment(Fragment fragment, boolean force) {
        // force picks forceRefresh, otherwise refresh; the public override always forces.
        if (fragment instanceof Refreshable && fragment.isResumed()) {
            if (force) {
                ((Refreshable) fragment).forceRefresh();
            } else {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Swipe-to-refresh yields while either panel can still scroll up, so the gesture scrolls
        // content instead of refreshing.
        boolean canPrimaryPanelScrollUp = false;
        boolean canSecondaryPanelScrollUp = false;

        if (primaryPanel instanceof MultiSwipeRefreshLayout.CanChildScrollUpCallback) {
            canPrimaryPanelScrollUp = ((MultiSwipeRefreshLayout.CanChildScrollUpCallback) primaryPanel)
                    .canSwipeRefreshChildScrollUp();
        }
        if (secondaryPanel instanceof MultiSwipeRefreshLayout.CanChildScrollUpCallback) {
            canSecondaryPanelScrollUp = ((MultiSwipeRefreshLayout.CanChildScrollUpCallback) secondaryPanel)
                    .canSwipeRefreshChildScrollUp();
        }

        return canPrimaryPanelScrollUp || canSecondaryPanelScrollUp;
    }

    private void setShowGrid(boolean show) {
        // Invalidating the menu makes onPrepareOptionsMenu redraw the grid toggle for the new
        // mode.
        showGrid = show;
        invalidateOptionsMenu();
    }

    private void showAsPrimaryPanel(Fragment fragment, boolean allowStateLoss) {
        // The identity check skips the transaction when this fragment is already primary.
        if (fragment != primaryPanel) {
            primaryPanel = showFragment(fragment, R.id.primary_container, null, allowStateLoss);
        }
    }

    private void showAsSecondaryPanel(Fragment fragment, boolean allowStateLoss) {
        if (fragment != secondaryPanel) {
            secondaryPanel = showFragment(fragment, R.id.secondary_container, null, allowStateLoss);
        }
    }

    /**
     * A null fragment returns null, so the panel field is cleared while the container is not
     * touched. Otherwise the fragment replaces whatever occupies resId, and that same fragment is
     * returned.
     */
    private Fragment showFragment(Fragment fragment, int resId, String tag, boolean allowStateLoss) {
        if (fragment == null) {
            return null;
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fragment.isAdded()) {
            // Detach the fragment from its current container before re-adding it
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
            // Runs the removal now, so the following replace sees the fragment as no longer added.
            fm.executePendingTransactions();
        }

        FragmentTransaction ft = fm.beginTransaction();
        Fragment existing = fm.findFragmentById(resId);
        if (existing != null) {
            ft.remove(existing);
        }
        ft.replace(resId, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Only callers that pass true (new intent, page or item selection, back, feed
        // invalidation) may lose state on this commit.
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }

        return fragment;
    }

    private SceneMetadataFragment getMetadataFragment() {
        // Returns null for an unset position, a missing pager or a position past the loaded
        // scenes; for example, 5 loaded scenes and position 7 give null. Otherwise a new fragment
        // is built on each call, so every metadata-mode configurePanels replaces the secondary
        // panel.
        if (sceneFeedPosition != -1 && sceneResourcePager != null) {
            List<Scene> scenes = sceneResourcePager.getResources();
            Scene scene = scenes.size() > sceneFeedPosition ? scenes.get(sceneFeedPosition) : null;
            if (scene != null) {
                return SceneMetadataFragment.newInstance(scene);
            }
        }

        return null;
    }

    private ScenesFeedVerticalPagedFragment getFeedFragment() {
        // Reuses the primary feed fragment when present so its paging state survives; otherwise
        // creates one at the current position.
        return primaryPanel instanceof ScenesFeedVerticalPagedFragment ? (ScenesFeedVerticalPagedFragment) primaryPanel
                : ScenesFeedVerticalPagedFragment.newInstance(sceneFeedId, sceneFeedPosition);
    }

    private ScenesThumbGridFragment getGridFragment() {
        ScenesFeedThumbGridFragment fragment = null;
        // Highlighting the selected cell is turned on only when the feed sits beside the grid.
        boolean highlightPosition = showSecondaryPanel;
        if (primaryPanel instanceof ScenesFeedThumbGridFragment) {
            fragment = (ScenesFeedThumbGridFragment) primaryPanel;
        }
        // If both panels hold a grid, the secondary one is used.
        if (secondaryPanel instanceof ScenesFeedThumbGridFragment) {
            fragment = (ScenesFeedThumbGridFragment) secondaryPanel;
        }
        if (fragment == null) {
            fragment = ScenesFeedThumbGridFragment.newInstance(sceneFeedId, sceneFeedPosition);
        }

        fragment.setHighlightSelectedPosition(highlightPosition);
        return fragment;
    }

    private final class CardboardBadgeSubscriber extends DefaultSubscriber<NfcEvent> {
        @Override
        public void onNext(NfcEvent event) {
            // Only the badge-detected kind triggers a launch; other NFC events are ignored.
            if (event.getKind().equals("cardboard_badge_detected")) {
                tryShowScenesInCardboard();
            }
        }
    }

    protected boolean canShowScenesInCardboard() {
        // False while finishing, before a feed is set, or for an empty feed.
        return !isFinishing() && sceneResourcePager != null && sceneResourcePager.size() > 0;
    }

    private void tryShowScenesInCardboard() {
        if (canShowScenesInCardboard()) {
            // Opens the Cardboard view on the same feed at the current position.
            startActivity(CardboardScenesFeedActivity.createIntent(sceneFeedId, sceneFeedPosition));
        }
    }

    private void setCanShowScenesInCardboard(boolean canShow) {
        // Persists the flag through PreferenceUtils; onResume and onPause both refresh it.
        PreferenceUtils.setCardboardBadgeHandlerAvailable(this, canShow);
    }
}
