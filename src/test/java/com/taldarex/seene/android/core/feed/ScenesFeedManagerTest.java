/*
 * Exercises SceneStore and CommentStore pagers and LikeSceneTask against the API server filled by
 * StandInTestRunner, checking what lands in the local database and on the Bus. Each test refills
 * the server and takes its stores from the app's injector. The tests that need an account sign in
 * through signInAsAlice before paging.
 */
package com.taldarex.seene.android.core.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.inject.Injector;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.scene.LikeSceneTask;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.SceneEvent;
import com.taldarex.seene.android.persistence.CommentStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import roboguice.activity.RoboActivity;

/**
 * Scene feeds and scene actions through the app's stores and its database, against the web API
 * stand-in filled with its sample content.
 */
@RunWith(StandInTestRunner.class)
public class ScenesFeedManagerTest {

    private Application app;
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        StandInTestRunner.fill();
        app = RuntimeEnvironment.getApplication();
        injector = AppInjector.of(app);
    }

    @Test
    public void timelineIsPagedIntoTheDatabase() throws IOException {
        SceneStore sceneStore = injector.getInstance(SceneStore.class);
        // The pager is keyed by the id FeedManager gives for the timeline; one next() loads the
        // first page and stores each scene, which the loop then reads back by id.
        ResourcePager<Scene> pager = sceneStore.pageFeedScenes(FeedManager.timelineScenesFeedId(app));

        pager.next();

        List<Scene> scenes = pager.getResources();
        assertFalse(scenes.isEmpty());
        for (Scene scene : scenes) {
            Scene stored = sceneStore.get(scene.getId());
            assertNotNull(stored);
            assertEquals(scene.getCaption(), stored.getCaption());
        }
    }

    @Test
    public void likeUpdatesTheStoredSceneAndPublishesIt() throws Exception {
        signInAsAlice();

        SceneStore sceneStore = injector.getInstance(SceneStore.class);
        ResourcePager<Scene> pager = sceneStore.pageFeedScenes(FeedManager.timelineScenesFeedId(app));
        pager.next();
        // Keeps the last scene not yet liked; if every scene were liked, scene would stay null and
        // the test would fail on it.
        Scene scene = null;
        for (Scene candidate : pager.getResources()) {
            if (!Boolean.TRUE.equals(candidate.isLiked())) {
                scene = candidate;
            }
        }
        // A missing like count counts as zero, so a first like is expected to read back as 1.
        int likes = scene.getLikesCount() != null ? scene.getLikesCount() : 0;

        final List<SceneEvent> events = new ArrayList<SceneEvent>();
        // Subscribing before the task runs is needed, or the event it publishes would be missed.
        injector.getInstance(Bus.class).subscribe(EventQueue.SCENES, new DefaultSubscriber<SceneEvent>() {
            @Override
            public void onNext(SceneEvent event) {
                events.add(event);
            }
        });
        RoboActivity activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        new LikeSceneTask(activity, scene).call();
        // Bus events are delivered on the main looper; idling it runs them before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        Scene stored = sceneStore.get(scene.getId());
        assertEquals(likes + 1, (int) stored.getLikesCount());
        assertEquals(Boolean.TRUE, stored.isLiked());
        assertFalse(events.isEmpty());
        assertEquals(scene.getId(), events.get(0).getId());
        // The first event must concern the liked scene and be of kind "update".
        assertEquals("update", events.get(0).getKind());
    }

    /**
     * Signs in as the stand-in's alice the way LoginActivity leaves the device.
     */
    private void signInAsAlice() throws Exception {
        // Authenticates with the first sample user's credentials, then hands the returned user to
        // StandInTestRunner.logIn to set up the device.
        StandInTestRunner.logIn(app, new UserService(SeeneClients.newInstance(app))
                .authUser(ApiFill.USERNAMES[0], ApiFill.PASSWORD));
    }

    @Test
    public void feedPagesOnUntilItsLastPage() throws Exception {
        signInAsAlice();
        // Page 1 with a page size of 1 yields the first timeline scene, which gets the comments.
        Scene scene = injector.getInstance(SceneService.class).pageTimelineScenes(1, 1).next()
                .iterator().next();
        // 21 comments is one more than the 20 the first page returns, so a second page must exist.
        for (int i = 0; i < 21; i++) {
            injector.getInstance(SceneService.class).createComment(scene.getId(), "Comment " + i);
        }
        ResourcePager<Comment> pager = injector.getInstance(CommentStore.class).pageSceneComments(scene);

        pager.next();
        assertEquals(20, pager.getResources().size());
        assertTrue(pager.hasNext());
        // The second next() adds the rest to the same list, so it holds more than 20 items and no
        // further page follows.
        pager.next();
        assertTrue(pager.getResources().size() > 20);
        assertFalse(pager.hasNext());
    }
}
