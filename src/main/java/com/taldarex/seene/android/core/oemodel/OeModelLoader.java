/*
 * Loads the OeModel stored for one scene through the AssetStore, as an account-scoped loader whose
 * load may throw.
 */
package com.taldarex.seene.android.core.oemodel;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.OeModel;

public class OeModelLoader extends AccountScopedSupportThrowableLoader<OeModel> {

    @Inject
    Provider<AssetStore> assetStoreProvider;

    private final Scene scene;

    public OeModelLoader(Activity context, Scene scene) {
        super(context, null);
        this.scene = scene;
    }

    @Override
    public OeModel loadData() throws Exception {
        // A fresh AssetStore is taken from the provider on each load, and failures are thrown from
        // loadData for the base loader to handle.
        return assetStoreProvider.get().getOeModel(scene);
    }
}
