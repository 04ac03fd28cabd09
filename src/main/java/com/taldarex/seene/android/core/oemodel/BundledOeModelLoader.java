/*
 * Loads an OeModel from an asset directory given at construction, as an account-scoped loader.
 */
package com.taldarex.seene.android.core.oemodel;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.ndk.OeModel;

import java.io.File;

public class BundledOeModelLoader extends AccountScopedSupportThrowableLoader<OeModel> {

    @Inject
    Provider<AssetStore> assetStoreProvider;
    private File assetDir;

    public BundledOeModelLoader(Activity context, File assetDir) {
        super(context, null);
        this.assetDir = assetDir;
    }

    @Override
    public OeModel loadData() throws Exception {
        // A fresh AssetStore is taken from the provider on each load, and any exception from
        // reading the assets propagates to the base loader.
        return assetStoreProvider.get().getOeModelFromAssets(assetDir);
    }
}
