/*
 * Opens the scenes feed screen on a feed holding a single scene, starting at its first position.
 * It hides the grid toggle from the inherited menu and handles Up, rebuilding the parent back
 * stack when needed.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.api.Scene;

public class SceneViewActivity extends BaseScenesFeedActivity {
    /**
     * FeedManager derives a feed id that holds just this scene.
     */
    public static Intent createIntent(Scene scene) {
        return createIntent(FeedManager.singleSceneFeedId(scene));
    }

    /**
     * Position 0 opens the feed at its first scene.
     */
    public static Intent createIntent(String sceneFeedId) {
        return new Intents.Builder("scene.VIEW")
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", sceneFeedId)
                .add("com.taldarex.seene.android.core.extra.POSITION", 0)
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);
        // An empty title leaves the toolbar showing only the Up icon.
        setTitle("");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The superclass result is ignored and true is always returned, so the menu is always
        // displayed.
        super.onPrepareOptionsMenu(menu);
        MenuItem miToggleGrid = menu.findItem(R.id.menu_toggle_grid);
        if (miToggleGrid != null) {
            miToggleGrid.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When the parent belongs to another task, or this activity is the task root, a
                // fresh parent stack is built so Up does not simply close the app. Otherwise it
                // navigates up within the existing task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
