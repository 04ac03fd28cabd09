/*
 * Hosts the metadata view of a single scene, read from the launching intent's extras. The metadata
 * fragment is added once and looked up by its tag after recreation, so refresh and scroll requests
 * reach the same instance. While resumed, the activity binds the shared SceneActions to itself and
 * listens for scene events, finishing when this scene is deleted. As the popup-menu callback, it
 * hides actions that do not apply on this screen and shows others according to the scene's sharing
 * state.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.core.scene.SceneUtils;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.SceneEvent;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.api.Scene;

import rx.Subscription;

public class SceneMetadataActivity extends SeeneActivity implements
        SceneActions.PreparePopupMenuCallback {

    @Inject
    SceneActions sceneActions;
    private Scene scene;
    private SceneMetadataFragment sceneMetadataFragment;
    /**
     * Held only between onResume and onPause.
     */
    private Subscription sceneEventSubscription;
    private final DefaultSubscriber<SceneEvent> sceneEventSubscriber = new DefaultSubscriber<SceneEvent>() {
        @Override
        public void onNext(SceneEvent sceneEvent) {
            // Only a delete event whose id matches this scene closes the screen; events for other
            // scenes are ignored.
            if (sceneEvent.getKind().equals("delete")
                    && sceneEvent.getId().equals(scene.getId())) {
                finish();
            }
        }
    };

    /**
     * The scene is carried as an intent extra and read back in onCreate.
     */
    public static Intent createIntent(Scene scene) {
        return new Intents.Builder("scene.metadata.VIEW")
                .scene(scene)
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scene_metadata);
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);

        // The scene must be present: the title and the event handler both dereference it.
        scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");

        // After recreation the fragment manager has restored the fragment already, so adding it
        // again would create a duplicate.
        if (savedInstanceState == null) {
            sceneMetadataFragment = SceneMetadataFragment.newInstance(scene);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.primary_container, sceneMetadataFragment, "SceneMetadataFragment")
                    .commit();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SceneMetadataFragment");
            // If the tag is not found the field stays null, and refresh and scroll queries do
            // nothing.
            if (fragment != null) {
                sceneMetadataFragment = (SceneMetadataFragment) fragment;
            }
        }

        // A scene without a user gets an empty title.
        String title = "";
        if (scene.getUser() != null) {
            title = getString(R.string.activity_title_user_scene, scene.getUser().getUsername());
        }

        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SceneActions is rebound on every resume so its dialogs and the menu callback act on this
        // activity.
        sceneActions.setActivity(this);
        sceneActions.setMenuCallback(this);
        sceneEventSubscription = eventBus.subscribe(EventQueue.SCENES, sceneEventSubscriber);
    }

    @Override
    protected void onPause() {
        // Unsubscribes before the base pause, pairing each subscribe in onResume with one
        // unsubscribe here.
        sceneEventSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    protected void requestDataRefresh() {
        if (sceneMetadataFragment != null) {
            sceneMetadataFragment.forceRefresh();
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Without a fragment the child never counts as scrollable up.
        if (sceneMetadataFragment != null) {
            return sceneMetadataFragment.canSwipeRefreshChildScrollUp();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The toolbar's up icon just closes this screen.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        super.onDialogResult(requestCode, resultCode, arguments);
        // Dialog results are also forwarded to SceneActions, which started those dialogs.
        sceneActions.onDialogResult(requestCode, resultCode, arguments);
    }

    @Override
    public void onPreparePopupMenu(Scene scene, PopupMenu popupMenu) {
        // The more and share items are always hidden here; missing items are skipped.
        Menu menu = popupMenu.getMenu();

        MenuItem item = menu.findItem(R.id.menu_more);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.menu_share);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.menu_cover_update);
        if (item != null) {
            // Cover update is shown only for a sharable scene.
            item.setVisible(SceneUtils.isSharable(scene));
        }

        item = menu.findItem(R.id.menu_report);
        if (item != null) {
            // Report is shown only for a scene that is online.
            item.setVisible(ScenePrivacyMode.isOnline(scene));
        }
    }
}
