package com.taldarex.seene.android;

import android.app.Application;
import android.content.res.AssetManager;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.google.inject.util.Modules;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.taldarex.rxbus.AndroidRxBus;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.accounts.AccountScope;
import com.taldarex.seene.android.analytics.AnalyticsModule;
import com.taldarex.seene.android.persistence.PersistenceModule;
import com.taldarex.seene.android.picasso.PicassoOeModel;
import com.taldarex.seene.android.picasso.SeeneDownloader;
import com.taldarex.seene.android.sync.SyncModule;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.android.util.OeModelCache;
import com.taldarex.seene.android.util.PlatformUtils;
import com.taldarex.seene.api.client.OkHttps;

import roboguice.RoboGuice;

/**
 * The app's injector as SeeneApp sets it up, for tests, with the app's own modules that are in the
 * build. Until SeeneModule compiles (it installs the screens' modules too), this holds the few of
 * its providers that the persistence and sync modules need, as SeeneModule writes them.
 */
public final class CoreTestModule extends AbstractModule {

    /**
     * Each test is a fresh start of the app: ORMLite's static DAO and object caches, which outlive
     * a test's database, are emptied first.
     */
    public static Injector setUp(Application app) {
        BaseDaoImpl.clearAllInternalObjectCaches();
        DaoManager.clearCache();
        return RoboGuice.setBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE,
                Modules.override(RoboGuice.newDefaultRoboModule(app)).with(new CoreTestModule()));
    }

    @Override
    protected void configure() {
        install(new PersistenceModule());
        install(new SyncModule());
        install(new AnalyticsModule());
        install(AccountScope.module());
    }

    @Provides
    @Singleton
    Bus eventBus() {
        return AndroidRxBus.create();
    }

    @Provides
    @Singleton
    OkHttpClient okHttpClient() {
        return OkHttps.createOkHttpClient(null);
    }

    @Provides
    @Singleton
    @Named("userAgent")
    String userAgent(Application app) {
        return PlatformUtils.getUserAgent(app);
    }

    @Provides
    @Singleton
    @PicassoOeModel
    Picasso picassoOeModel(Application app, OkHttpClient client, @Named("userAgent") String userAgent,
            ImageCache memCache) {
        return new Picasso.Builder(app).downloader(new SeeneDownloader(client, userAgent))
                .memoryCache(memCache).build();
    }

    @Provides
    @Singleton
    ImageCache imageCache(Application app) {
        return new ImageCache(PlatformUtils.calculateMemoryCacheSize(app, 0.2f));
    }

    @Provides
    @Singleton
    OeModelCache oeModelCache(Application app) {
        return new OeModelCache(PlatformUtils.calculateMemoryCacheSize(app, 0.2f));
    }

    @Provides
    AssetManager assetManager(Application app) {
        return app.getAssets();
    }
}
