package com.taldarex.seene.android.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;

import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 8 from the app's start: the timeline, a scene in 3D, the scene menu and the details page.
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneJobsTest {

    private static Application start() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        AppInjector.of(app);
        PreferenceUtils.markWalkthroughDone(app);
        return app;
    }

    private static Fragment primary(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.primary_container);
    }

    /** A finger drawn down the screen, as a pull to refresh. */
    private static void pullDown(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, x, 400, 0));
        // The spinner's settling animation ends on a drawn frame, which Robolectric never draws.
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(view)).onAnimationEnd(null);
    }

    @Test
    public void timelinePagesRefreshesAndSwitchesToTheGrid() throws Exception {
        Application app = start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Activity activity = Start.open(launcher, 3);
        ScenesFeedVerticalPagedFragment pager = (ScenesFeedVerticalPagedFragment) primary(activity);
        int shown = pager.getViewPager().getAdapter().getCount();
        assertTrue(shown > 1);

        // bob shares more, 21 in all: a pull brings the first page of 20, its end the next page.
        final User bob = new UserService(SeeneClients.newInstance(app)).authUser("bob", ApiFill.PASSWORD);
        ApiClient client = SeeneClients.newInstance(app, () -> bob);
        SceneService sceneService = new SceneService(client);
        List<Scene> added = new ArrayList<>();
        try {
            for (int i = shown; i < 21; i++) {
                added.add(ApiFill.upload(sceneService, new SecurityService(client), "Extra " + i, Color.GRAY));
            }
            pullDown(activity.findViewById(R.id.swipe_refresh_layout));
            Start.settle(3);
            assertEquals(20, pager.getViewPager().getAdapter().getCount());
            pager.getViewPager().setCurrentItem(19, false);
            pager.onPageScrollStateChanged(0);
            Start.settle(3);
            assertEquals(21, pager.getViewPager().getAdapter().getCount());
        } finally {
            for (Scene scene : added) {
                sceneService.deleteScene(scene);
            }
        }

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_toggle_grid));
        Start.settle(2);
        GridView grid = ((ScenesFeedThumbGridFragment) primary(activity)).getGridView();
        assertEquals(21, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        Start.settle(2);
        pager = (ScenesFeedVerticalPagedFragment) primary(activity);
        assertEquals(3, pager.getViewPager().getCurrentItem());
    }
}
