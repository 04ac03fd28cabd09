/*
 * Shows scene thumbnails in a horizontal paged list. It uses the smaller scene thumb layout in the
 * shared thumbnail adapter, turns off long clicks, and attaches a Picasso scroll listener while
 * started.
 */
package com.taldarex.seene.android.ui.scene;

import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.HorizontalPagedItemsFragment;
import com.taldarex.seene.android.ui.util.PicassoScrollListener;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.api.Scene;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class ScenesThumbListFragment extends HorizontalPagedItemsFragment<Scene> {

    @Inject
    @PicassoDefault
    Picasso picasso;

    @Inject
    AssetStore assetStore;

    private PicassoScrollListener picassoScrollListener;

    @Override
    public void onStart() {
        super.onStart();
        // Like the grid fragment, this makes a fresh listener on each start and removes it in
        // onStop.
        picassoScrollListener = new PicassoScrollListener(picasso, getActivity());
        addOnScrollListener(picassoScrollListener);
    }

    @Override
    public void onStop() {
        removeOnScrollListener(picassoScrollListener);
        picassoScrollListener = null;
        super.onStop();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.scene_thumb_horizontal_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes any long-click listener set by the superclass and turns off long clicks on the
        // list entirely.
        listView.setOnItemLongClickListener(null);
        listView.setLongClickable(false);
        setEmptyText(R.string.list_scenes_empty);
    }

    @Override
    protected SingleTypeAdapter<Scene> createAdapter(List<Scene> items) {
        // Passes the scene thumb layout in place of the adapter's default grid layout. The
        // highlight stays at the adapter's default of off, because this class never sets it.
        return new ScenesThumbListAdapter(getActivity(), picasso, assetStore,
                items.toArray(new Scene[items.size()]), R.layout.scene_thumb);
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_scenes_loading;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        return R.string.error_scenes_load;
    }
}
