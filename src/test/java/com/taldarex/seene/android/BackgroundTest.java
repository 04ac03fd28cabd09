/*
 * Runs three background behaviours on the app booted by StandInTestRunner, with the main looper
 * paused so that Start.until and Start.open drive it. An export started while offline stays queued
 * until a connectivity broadcast, then finishes with a success notification. An error logged
 * through Timber reaches Bugsnag carrying the last 200 log lines. Trim-memory callbacks halve the
 * image and model caches at RUNNING_CRITICAL and empty them at UI_HIDDEN.
 */
package com.taldarex.seene.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.MetaData;
import com.google.inject.Injector;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.sync.JobManager;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.scene.SceneExportActivity;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.android.util.OeModelCache;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.ndk.DepthMap;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * What the app does in the background, from its start: the job queue, the crash log buffer and
 * the memory trimming.
 */
@RunWith(StandInTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BackgroundTest {

    @Test
    public void exportJobWaitsForTheNetworkThenRuns() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.markWalkthroughDone(app);
        Devices.addGallery();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device is offline, so the export job should wait in the
        // queue.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final JobManager jobs = AppInjector.of(app).getInstance(JobManager.class);
        // The first sample user's first scene, fetched through the app's own API clients.
        Scene scene = new SceneService(SeeneClients.newInstance(app)).getUserScenes(
                new UserService(SeeneClients.newInstance(app)).getUser(ApiFill.USERNAMES[0]).getId()).get(0);

        // Opening the export activity queues the job; up to 10 seconds are allowed for exactly one
        // queued job to appear.
        Start.open(SceneExportActivity.createIntent(app, scene, "image/jpeg"), 0);
        assertTrue(Start.until(() -> jobs.count() == 1, 10));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may exist while the job is still waiting for the network.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Setting the network alone is not enough; the connectivity broadcast is what tells the
        // app's receivers that the state changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final String exported = app.getString(R.string.success_scene_export_image_title);
        // The test passes once the queue is empty and the first notification carries the
        // image-export success title, waiting up to 20 seconds.
        assertTrue(Start.until(() -> jobs.count() == 0 && !shadowOf(notifications).getAllNotifications().isEmpty()
                && exported.equals(shadowOf(notifications).getAllNotifications().get(0).extras
                        .getString(Notification.EXTRA_TITLE)), 20));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void crashReportCarriesTheLast200LogLines() {
        AppInjector.of(RuntimeEnvironment.getApplication());
        // 250 debug lines exceed the 200 kept, so the oldest 51 must have been dropped.
        for (int i = 0; i < 250; i++) {
            Timber.d("line %d", i);
        }
        final List<Map<String, Object>> logs = new ArrayList<>();
        // Reads MetaData's private "store" map by reflection to capture the "Log" tab of each
        // report.
        Bugsnag.getClient().beforeNotify(error -> {
            Map<String, Object> tabs = ReflectionHelpers.getField(error.getMetaData(), "store");
            logs.add((Map<String, Object>) tabs.get("Log"));
            // Nothing is sent.
            return false;
        });
        // A Timber error with a throwable is what triggers the report.
        Timber.e(new IllegalStateException("broken"), "failed");
        // The app's tree, planted last (each test's app plants one), reports last.
        Map<String, Object> log = logs.get(logs.size() - 1);
        assertEquals(200, log.size());
        assertTrue(log.get("001").toString().endsWith(" D line 51"));
        assertTrue(log.get("200").toString().endsWith(" E failed"));
    }

    @Test
    public void trimMemoryTrimsBothCachesByItsLevel() {
        Application app = RuntimeEnvironment.getApplication();
        Injector injector = AppInjector.of(app);
        ImageCache images = injector.getInstance(ImageCache.class);
        OeModelCache models = injector.getInstance(OeModelCache.class);
        // Eight entries an eighth of each cache's size fill both.
        int side = (int) Math.sqrt(images.maxSize() / 8 / 4) - 1;
        for (int i = 0; i < 8; i++) {
            images.put("image" + i, Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
            // Each texture array is 100 bytes short of an eighth of maxSize, so all eight models
            // fit together.
            models.put("model" + i, new OeModel(new Texture(new byte[models.maxSize() / 8 - 100], 1, 1),
                    new DepthMap.Builder().setDepthmapData(new byte[0]).build()));
        }
        assertEquals(8, images.snapshot().size());
        assertEquals(8, models.snapshot().size());

        // RUNNING_CRITICAL halves both caches, from 8 entries to 4.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(4, images.snapshot().size());
        assertEquals(4, models.snapshot().size());
        // RUNNING_LOW is a milder level than RUNNING_CRITICAL, and it removes nothing more.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(4, images.snapshot().size());
        assertEquals(4, models.snapshot().size());
        // UI_HIDDEN empties both caches; size() reports their total weight, which is zero.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(0, images.size());
        assertEquals(0, models.size());
    }
}
