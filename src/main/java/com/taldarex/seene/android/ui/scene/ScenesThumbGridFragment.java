/*
 * Base grid fragment for scene thumbnails that feeds a ScenesThumbListAdapter. A Picasso scroll
 * listener is attached from onStart to onStop. The selection and the highlight flag are forwarded
 * to the adapter whenever one exists. The highlight flag survives recreation through the saved
 * instance state, and onViewCreated applies the selection and the flag again.
 */
package com.taldarex.seene.android.ui.scene;

import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.PagedItemsGridFragment;
import com.taldarex.seene.android.ui.util.PicassoScrollListener;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.api.Scene;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class ScenesThumbGridFragment extends PagedItemsGridFragment<Scene> {

    @Inject
    AssetStore assetStore;

    @Inject
    @PicassoDefault
    Picasso picasso;

    private PicassoScrollListener picassoScrollListener;

    /**
     * Whether the selected cell gets the highlight foreground. It is saved and restored with the
     * instance state.
     */
    private boolean highlightSelectedPosition;

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is made on each start and dropped in onStop, so the listener only lives
        // while the fragment is started.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is missing, the current value is used as the default, so the flag stays
            // unchanged.
            highlightSelectedPosition = savedInstanceState
                    .getBoolean("com.taldarex.seene.android.core.extra.POSITION_HIGHLIGHT",
                            highlightSelectedPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.taldarex.seene.android.core.extra.POSITION_HIGHLIGHT",
                highlightSelectedPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the inherited selection and the restored flag to the adapter once the view
        // exists. If no adapter exists yet, only the field is set.
        setSelectedPosition(selectedPosition);
        setHighlightSelectedPosition(highlightSelectedPosition);
        setEmptyText(R.string.list_scenes_empty);
    }

    @Override
    protected SingleTypeAdapter<Scene> createAdapter(List<Scene> items) {
        // The items are copied into an array because the adapter takes an array. The default grid
        // thumb layout is used.
        return new ScenesThumbListAdapter(getActivity(), picasso, assetStore,
                items.toArray(new Scene[items.size()]));
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_scenes_loading;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        return R.string.error_scenes_load;
    }

    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
        // The cast relies on createAdapter returning a ScenesThumbListAdapter.
        if (getGridAdapter() != null) {
            ((ScenesThumbListAdapter) getGridAdapter()).setSelectedPosition(position);
        }
    }

    public void setHighlightSelectedPosition(boolean highlight) {
        // The field is stored even without an adapter, so a later onViewCreated or save can still
        // apply it. The adapter shows the change on its next update.
        highlightSelectedPosition = highlight;
        ScenesThumbListAdapter adapter = (ScenesThumbListAdapter) getGridAdapter();
        if (adapter != null) {
            adapter.setHighlightSelectedPosition(highlightSelectedPosition);
        }
    }
}
