/*
 * Root Guice module that installs the feature modules and provides the shared networking and
 * image-loading objects. The HTTP disk Cache feeds one OkHttpClient, which together with the
 * user-agent string builds the SeeneDownloader. Both Picasso instances use that downloader, their
 * own eight-thread pool and the ImageCache memory cache. Memory caches are sized as a fraction of
 * available RAM, and the event bus, preferences and asset manager are provided here too.
 */
package com.taldarex.seene.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.taldarex.rxbus.AndroidRxBus;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.accounts.AccountScope;
import com.taldarex.seene.android.analytics.AnalyticsModule;
import com.taldarex.seene.android.navigation.NavigationModule;
import com.taldarex.seene.android.persistence.PersistenceModule;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.picasso.PicassoOeModel;
import com.taldarex.seene.android.picasso.SeeneDownloader;
import com.taldarex.seene.android.sync.SyncModule;
import com.taldarex.seene.android.ui.UiModule;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.android.util.OeModelCache;
import com.taldarex.seene.android.util.PlatformUtils;
import com.taldarex.seene.api.client.OkHttps;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public final class SeeneModule extends AbstractModule {

    /**
     * Shared by both Picasso instances; a failed load is only logged as a warning with its URI.
     */
    private static final Picasso.Listener PICASSO_LISTENER = new Picasso.Listener() {

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception ex) {
            Timber.w(ex, "Failed to load %s", uri);
        }
    };

    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, the limit handed to the OkHttp disk cache.
     */
    private final static int HTTP_DISK_CACHE_SIZE = 200 * 1024 * 1024; // 200MB

    /**
     * A fraction, not bytes: calculateMemoryCacheSize turns 0.2f into the size passed to
     * ImageCache.
     */
    private final static float IMAGE_MEM_CACHE_SIZE = 0.2f; // 20% of available RAM

    private final static float OEMODEL_MEM_CACHE_SIZE = 0.2f; // 20% of available RAM

    /**
     * Created when the class loads; the two pools keep default and oeModel loads on separate sets
     * of eight threads.
     */
    private static final ExecutorService PICASSO_EXECUTOR_DEFAULT = Executors.newFixedThreadPool(8);

    private static final ExecutorService PICASSO_EXECUTOR_OEMODEL = Executors.newFixedThreadPool(8);

    @Override
    protected void configure() {
        // Each installed module adds its own bindings; Guice fails injector creation if two of
        // them bind the same key.
        install(new PersistenceModule());
        install(new SyncModule());
        install(new UiModule());
        install(new NavigationModule());
        install(new AnalyticsModule());
        install(AccountScope.module());
    }

    @Provides
    @Singleton
    OkHttpClient okHttpClient(Cache httpCache) {
        return OkHttps.createOkHttpClient(httpCache);
    }

    @Provides
    @Singleton
    @PicassoDefault
    Picasso picassoDefault(Application app, SeeneDownloader downloader,
            ImageCache memCache) {
        // Hides debug indicators explicitly; shares the singleton downloader and ImageCache with
        // picassoOeModel.
        return new Picasso.Builder(app)
                .executor(PICASSO_EXECUTOR_DEFAULT)
                .downloader(downloader)
                .memoryCache(memCache)
                .indicatorsEnabled(false)
                .listener(PICASSO_LISTENER)
                .build();
    }

    @Provides
    @Singleton
    @PicassoOeModel
    Picasso picassoOeModel(Application app, SeeneDownloader downloader,
            ImageCache memCache) {
        // Differs from picassoDefault only in its executor and in leaving indicators at the
        // builder default; its memory cache is ImageCache, not OeModelCache.
        return new Picasso.Builder(app)
                .executor(PICASSO_EXECUTOR_OEMODEL)
                .downloader(downloader)
                .memoryCache(memCache)
                .listener(PICASSO_LISTENER)
                .build();
    }

    @Provides
    @Singleton
    SeeneDownloader seeneDownloader(OkHttpClient client, @Named("userAgent") String userAgent) {
        return new SeeneDownloader(client, userAgent);
    }

    @Provides
    @Named("httpCacheDir")
    File httpCacheDir(Application app) {
        // Not a singleton: each injection builds a new File for the http folder under the app
        // cache directory.
        return new File(app.getCacheDir(), "http");
    }

    @Provides
    @Singleton
    @Named("userAgent")
    public String userAgent(Application app) {
        return PlatformUtils.getUserAgent(app);
    }

    @Provides
    @Singleton
    Cache cache(@Named("httpCacheDir") File httpCacheDir) {
        return new Cache(httpCacheDir, HTTP_DISK_CACHE_SIZE);
    }

    @Provides
    @Singleton
    Bus eventBus() {
        // One bus for the whole app, so publishers and subscribers injected anywhere meet on the
        // same queues.
        return AndroidRxBus.create();
    }

    @Provides
    @Singleton
    ImageCache imageCache(Application app) {
        return new ImageCache(PlatformUtils.calculateMemoryCacheSize(app, IMAGE_MEM_CACHE_SIZE));
    }

    @Provides
    @Singleton
    OeModelCache oeModelCache(Application app) {
        return new OeModelCache(PlatformUtils.calculateMemoryCacheSize(app, OEMODEL_MEM_CACHE_SIZE));
    }

    @Provides
    public SharedPreferences provideDefaultSharedPreferences(Application app) {
        // Unscoped: each injection asks PreferenceManager again for the application's default
        // preferences.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Provides
    public AssetManager assetManager(Application app) {
        return app.getAssets();
    }
}
