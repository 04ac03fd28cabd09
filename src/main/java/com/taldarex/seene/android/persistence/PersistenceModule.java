/*
 * Guice module for the persistence layer: it binds the feed manager cache, installs the avatar
 * factory and builds each store from its collaborators. The database name follows the active
 * account, so each account has its own file. Helpers are cached by name, so stores asking for one
 * name share a helper. Stores mostly receive providers rather than instances, which lets the user
 * and scene stores, each needing the other, be built without a construction cycle.
 */
package com.taldarex.seene.android.persistence;

import android.accounts.Account;
import android.app.Application;
import android.content.res.AssetManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Named;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.feed.DefaultFeedManagerCache;
import com.taldarex.seene.android.core.feed.FeedManagerCache;
import com.taldarex.seene.android.picasso.PicassoOeModel;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.android.util.OeModelCache;
import com.taldarex.seene.api.service.seene.ActivityService;
import com.taldarex.seene.api.service.seene.AlbumService;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.taldarex.seene.api.service.seene.UserService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistenceModule extends AbstractModule {

  /**
   * Helpers are kept by database name for the life of this module instance, in a concurrent map so
   * providers called from different threads can share it.
   */
  private final Map<String, DatabaseHelper> databaseHelpers = new ConcurrentHashMap<>();

  @Override
  protected void configure() {
    // UserAvatars.Factory.under(user) builds a UserAvatars whose User comes from the call and
    // whose other constructor arguments come from the injector.
    install(new FactoryModuleBuilder()
        .build(UserAvatars.Factory.class));

    bind(FeedManagerCache.class).to(DefaultFeedManagerCache.class);
  }

  @Provides
  @Named("oeModelsDir")
  File oeModelsDir(Application application) {
    // Model files live in a models folder under the app's private files directory.
    return new File(application.getFilesDir(), "models");
  }

  @Provides
  DatabaseHelper databaseHelper(Application application, @Named("dbName") String dbName,
      @Named("dbVersion") Integer dbVersion) {
    // Only the first request for a name creates a helper, with the version given at that time;
    // later requests get the same helper whatever version they pass.
    DatabaseHelper databaseHelper = databaseHelpers.get(dbName);
    if (databaseHelper == null) {
      databaseHelper = new DatabaseHelper(application, dbName, dbVersion);
      databaseHelpers.put(dbName, databaseHelper);
    }
    return databaseHelper;
  }

  @Provides
  @Named("dbName")
  String dbName(Application application) {
    // Example: an active account named user1 gives user1_seene.db. With no active account, or one
    // with a null name, the shared seene.db is used.
    String dbName = "seene.db";
    Account account = AccountUtils.getActiveAccount(application);
    if (account != null && account.name != null) {
      dbName = String.format("%s_%s", account.name, "seene.db");
    }
    return dbName;

  }

  @Provides
  @Named("dbVersion")
  Integer dbVersion(Application application) {
    // Every helper built here gets this one schema version constant.
    return DatabaseConstants.DB_VERSION;
  }

  @Provides
  SceneStore sceneStore(Provider<Application> applicationProvider,
      Provider<UserStore> userStoreProvider,
      Provider<SceneService> sceneServiceProvider,
      Provider<SecurityService> securityServiceProvider,
      Provider<AssetStore> assetStoreProvider,
      FeedManagerCache feedManagerCache,
      Provider<DatabaseHelper> databaseHelperProvider,
      Bus eventBus) {
    // Providers are passed through unresolved, so the user store and other dependencies are only
    // built when the scene store first asks for them.
    return new DefaultSceneStore(applicationProvider, userStoreProvider,
        sceneServiceProvider, securityServiceProvider,
        assetStoreProvider,
        feedManagerCache,
        databaseHelperProvider,
        eventBus);
  }

  @Provides
  SceneMover sceneMover(Application application, @Named("dbVersion") Integer dbVersion,
      DatabaseHelper onlineDbHelper) {
    // The source is the seene.db database used when no account is active, fetched through the same
    // cache; the target is the helper the injector resolves for the current account's name.
    return new SceneMover(databaseHelper(application, "seene.db", dbVersion), onlineDbHelper);
  }

  @Provides
  UserStore userStore(Provider<Application> applicationProvider,
      Provider<SceneStore> scenesProvider,
      Provider<UserService> userServiceProvider,
      Provider<SceneService> sceneServiceProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      FeedManagerCache feedManagerCache,
      Bus eventBus) {

    return new DefaultUserStore(applicationProvider, scenesProvider, userServiceProvider,
        sceneServiceProvider, databaseHelperProvider, feedManagerCache, eventBus);
  }

  @Provides
  AssetStore assetStore(Application application, OkHttpClient okHttpClient,
      @PicassoOeModel Picasso picasso, ImageCache imageCache,
      OeModelCache oeModelCache,
      @Named("oeModelsDir") File oeModelsDir,
      SceneService sceneService,
      AssetManager assetManager) {
    // Unlike the other stores, the asset store gets resolved instances, so its collaborators are
    // built along with it.
    return new DefaultAssetStore(application, okHttpClient, picasso, imageCache, oeModelCache,
        oeModelsDir, sceneService, assetManager);
  }

  @Provides
  FeedStore feedStore(Provider<DatabaseHelper> databaseHelperProvider,
      Bus eventBus) {
    return new DefaultFeedStore(databaseHelperProvider, eventBus);
  }

  @Provides
  FeedContentStore feedContentStore(Provider<UserStore> userStoreProvider,
      Provider<SceneStore> sceneStoreProvider,
      Provider<AlbumStore> albumStoreProvider,
      Provider<CommentStore> commentStoreProvider,
      Provider<HashtagStore> hashtagStoreProvider,
      Provider<ActivityStore> activityStoreProvider,
      Provider<DatabaseHelper> databaseHelperProvider) {
    // The feed content store reaches six other stores, each through a provider.
    return new DefaultFeedContentStore(userStoreProvider, sceneStoreProvider, albumStoreProvider,
        commentStoreProvider, hashtagStoreProvider, activityStoreProvider, databaseHelperProvider);
  }

  @Provides
  AlbumStore albumStore(Provider<Application> applicationProvider,
      Provider<AlbumService> albumServiceProvider,
      Provider<SceneStore> scenesProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      FeedManagerCache feedManagerCache) {
    return new DefaultAlbumStore(applicationProvider, albumServiceProvider,
        scenesProvider, databaseHelperProvider, feedManagerCache);
  }

  @Provides
  CommentStore commentStore(Provider<Application> applicationProvider,
      Provider<SceneService> sceneServiceProvider,
      Provider<UserStore> userStoreProvider,
      Provider<SceneStore> sceneStoreProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      FeedManagerCache feedManagerCache) {
    return new DefaultCommentStore(applicationProvider, sceneServiceProvider,
        userStoreProvider, sceneStoreProvider, databaseHelperProvider, feedManagerCache);
  }

  @Provides
  HashtagStore hashtagStore(Provider<DatabaseHelper> databaseHelperProvider) {
    return new DefaultHashtagStore(databaseHelperProvider);
  }

  @Provides
  ActivityStore activityStore(Provider<Application> applicationProvider,
      Provider<ActivityService> activityServiceProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      FeedManagerCache feedManagerCache) {
    return new DefaultActivityStore(applicationProvider, activityServiceProvider,
        databaseHelperProvider, feedManagerCache);
  }

}
