package com.taldarex.seene.android;

import android.app.Application;

import com.google.inject.Injector;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;

import roboguice.RoboGuice;

/**
 * The injector SeeneApp set up for a test's app. Each test is a fresh start of the app, so
 * ORMLite's static DAO and object caches, which outlive a test's database, are emptied first.
 */
public final class AppInjector {

    private AppInjector() {
    }

    public static Injector of(Application app) {
        BaseDaoImpl.clearAllInternalObjectCaches();
        DaoManager.clearCache();
        return RoboGuice.getBaseApplicationInjector(app);
    }
}
