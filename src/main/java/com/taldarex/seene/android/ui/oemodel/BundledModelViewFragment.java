/*
 * A model view fragment that loads its model from a directory path passed in the arguments instead
 * of from a scene. newInstance stores the path and sleep flag, onAttach reads the path back, and
 * onCreateLoader hands it to BundledOeModelLoader as a File.
 */
package com.taldarex.seene.android.ui.oemodel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.taldarex.seene.android.core.oemodel.BundledOeModelLoader;
import com.taldarex.seene.ndk.OeModel;

import java.io.File;

public final class BundledModelViewFragment extends ModelViewFragment {

    private String assetsDir;

    public static BundledModelViewFragment newInstance(String assetsDir, boolean sleep) {

        BundledModelViewFragment modelViewFragment = new BundledModelViewFragment();

        Bundle args = new Bundle();
        args.putString("com.taldarex.seene.android.core.extra.EXTRA_PATH", assetsDir);
        args.putBoolean("com.taldarex.seene.android.core.extra.SLEEP", sleep);
        modelViewFragment.setArguments(args);

        return modelViewFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read in onAttach, which runs before the parent's onResume calls initLoader, so assetsDir
        // is set by the time onCreateLoader builds the loader.
        assetsDir = getArguments().getString("com.taldarex.seene.android.core.extra.EXTRA_PATH");
    }

    @Override
    public Loader<OeModel> onCreateLoader(int id, Bundle bundle) {
        return new BundledOeModelLoader(getActivity(), new File(assetsDir));
    }
}
