package com.taldarex.seene.android;

import android.app.Application;

import com.google.inject.Injector;

import roboguice.RoboGuice;

/**
 * The injector SeeneApp set up for a test's app.
 */
public final class AppInjector {

    private AppInjector() {
    }

    public static Injector of(Application app) {
        // Tests take their instances from here, so they share the ones the app itself was given.
        return RoboGuice.getBaseApplicationInjector(app);
    }
}
