/*
 * Supplies UI services as singletons through provider methods. configure binds nothing itself.
 */
package com.taldarex.seene.android.ui;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.ui.scene.DefaultSceneActions;
import com.taldarex.seene.android.ui.scene.SceneActions;
import com.taldarex.seene.android.ui.user.DefaultUserActions;
import com.taldarex.seene.android.ui.user.UserActions;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.ndk.filter.FilterResourceLoader;

public class UiModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    /**
     * Built once per injector from the application context, and the shared image cache is attached
     * before the loader is handed out.
     */
    @Provides
    @Singleton
    FilterResourceLoader filterResourceLoader(Application application, ImageCache imageCache) {
        FilterResourceLoader resourceLoader = new FilterResourceLoader(application);
        resourceLoader.addImageCache(imageCache);

        return resourceLoader;
    }

    /**
     * Scene and user actions both receive the injected event bus, so both publish on the same bus.
     */
    @Provides
    @Singleton
    SceneActions sceneActions(Bus eventBus) {
        return new DefaultSceneActions(eventBus);
    }

    @Provides
    @Singleton
    UserActions userActions(Bus eventBus) {
        return new DefaultUserActions(eventBus);
    }
}
