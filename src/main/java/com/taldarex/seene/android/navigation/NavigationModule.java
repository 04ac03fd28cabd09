/*
 * Guice module whose configure adds no bindings; the @Provides method alone binds Router to one
 * shared DefaultRouter, built from the Application and the user, scene and album stores.
 */
package com.taldarex.seene.android.navigation;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.taldarex.seene.android.persistence.AlbumStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.persistence.UserStore;

public class NavigationModule extends AbstractModule {

	@Override
	protected void configure() {

	}

	@Provides
	@Singleton
	Router seeneRouter(Application context, UserStore userStore, SceneStore sceneStore,
			AlbumStore albumStore) {
		return new DefaultRouter(context, userStore, sceneStore, albumStore);
	}

}
