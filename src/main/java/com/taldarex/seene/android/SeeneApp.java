/*
 * Application entry point that builds the app-wide RoboGuice injector with SeeneModule layered
 * over the default module and injects its own fields. It also sets up crash reporting with a
 * Timber tree that sees each report, and shrinks the two memory caches when the system asks for
 * memory.
 */
package com.taldarex.seene.android;

import android.app.Application;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.util.Modules;
import com.taldarex.seene.android.analytics.AnalyticsEngine;
import com.taldarex.seene.android.util.BugsnagTree;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.android.util.OeModelCache;
import com.squareup.leakcanary.LeakCanary;

import roboguice.RoboGuice;

import timber.log.Timber;

public class SeeneApp extends Application {

    @Inject
    ImageCache imageCache;

    @Inject
    OeModelCache oeModelCache;

    @Inject
    AnalyticsEngine analyticsEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
        // SeeneModule bindings replace matching ones from the default RoboGuice module, and the
        // result becomes this application's base injector.
        Injector injector = RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                Modules.override(RoboGuice.newDefaultRoboModule(SeeneApp.this)).with(new SeeneModule()));
        // Must run before any trim callback: onTrimMemory dereferences imageCache and oeModelCache
        // and would throw NullPointerException if they were never filled.
        injector.injectMembers(SeeneApp.this);

        Bugsnag.init(this, "YOUR_BUGSNAG_API_KEY");
        // The reports' address is the setting seene.bugsnag.url (a JVM system property), by default
        // the real host; the build points it at this machine.
        Bugsnag.setEndpoint(System.getProperty("seene.bugsnag.url", "https://notify.bugsnag.com"));
        Bugsnag.setReleaseStage("release");
        // Stack frames from this package are marked as project code in reports.
        Bugsnag.setProjectPackages("com.taldarex.seene.android");
        // One tree instance is both planted in Timber and handed each outgoing error in the
        // callback.
        final BugsnagTree tree = new BugsnagTree();
        Bugsnag.getClient().beforeNotify(new BeforeNotify() {
            @Override
            public boolean run(com.bugsnag.android.Error error) {
                tree.update(error);
                // Returning true lets the report be sent; false would drop it.
                return true;
            }
        });
        Timber.plant(tree);
    }

    @Override
    public void onTrimMemory(int level) {
        Timber.d("onTrimMemory with level=%s", level);
        // Checks run from most to least severe, so the first match wins: UI_HIDDEN (20) and the
        // background levels above it clear both caches, RUNNING_CRITICAL (15) trims to half,
        // RUNNING_LOW (10) trims to three quarters, RUNNING_MODERATE (5) changes nothing.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            Timber.d("Evicting image and oeModel caches");
            imageCache.clear();
            oeModelCache.clear();
        } else if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            Timber.d("Evicting oldest half of image and oeModel caches");
            imageCache.trimToSize(imageCache.maxSize() / 2);
            oeModelCache.trimToSize(oeModelCache.maxSize() / 2);
        } else if (level >= TRIM_MEMORY_RUNNING_LOW) {
            Timber.d("Evicting oldest fourth of image and oeModel caches");
            // With maxSize 1000 the target is 1000 - 250 = 750, dropping the oldest quarter;
            // integer division rounds the removed part down.
            imageCache.trimToSize(imageCache.maxSize() - imageCache.maxSize() / 4);
            oeModelCache.trimToSize(oeModelCache.maxSize() - oeModelCache.maxSize() / 4);
        }
        super.onTrimMemory(level);
    }
}
