/*
 * Shows the filters available for one scene in a grid and reports the user's choice to a parent
 * listener. The scene comes from the fragment's arguments, or from the host's extras when the
 * arguments lack it, and its id drives a background load of the chain-filter resources. Loaded
 * resources are handed to SceneFilterPreviewsAdapter, and a click on a new filter moves the
 * adapter's highlight and notifies the listener. The listener is looked up when the fragment
 * attaches and cleared when it detaches.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.GridView;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.ItemsGridFragment;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.FragmentUtils;
import com.taldarex.seene.android.util.SupportAsyncLoader;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.filter.FilterResource;
import com.taldarex.seene.ndk.filter.FilterResourceLoader;

import java.util.List;

public class SceneFilterPreviewsFragment extends ItemsGridFragment<FilterResource> {

    @Inject
    FilterResourceLoader filterResourceLoader;

    /**
     * Last chosen resource; it starts null, so the first click on any filter counts as a change.
     */
    private FilterResource currentFilterResource;
    private OnFilterResourceSelectedListener onFilterResourceSelectedListener;

    private Scene scene;

    public static SceneFilterPreviewsFragment newInstance(Scene scene) {
        SceneFilterPreviewsFragment fragment = new SceneFilterPreviewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // May be null when no parent implements the listener; clicks then only move the highlight.
        onFilterResourceSelectedListener = FragmentUtils.getParent(this, OnFilterResourceSelectedListener.class);

        Bundle args = getArguments();
        if (args != null && args.getSerializable("com.taldarex.seene.android.core.extra.SCENE") != null) {
            this.scene = (Scene) args.getSerializable("com.taldarex.seene.android.core.extra.SCENE");
        } else {
            // Fallback for when the fragment was added without newInstance.
            this.scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        }
    }

    @Override
    public void onDetach() {
        onFilterResourceSelectedListener = null;
        super.onDetach();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.item_grid_filter_thumb;
    }

    @Override
    protected SingleTypeAdapter<FilterResource> createAdapter(List<FilterResource> items) {
        FilterResource[] filterResources = items.toArray(new FilterResource[items.size()]);
        // The adapter starts with the fragment's current selected position highlighted.
        return new SceneFilterPreviewsAdapter(getActivity(), filterResources, selectedPosition);
    }

    @Override
    public Loader<List<FilterResource>> onCreateLoader(int id, Bundle args) {
        return new SupportAsyncLoader<List<FilterResource>>(getActivity()) {
            @Override
            public List<FilterResource> loadInBackground() {
                // Runs off the main thread and needs scene to have been set in onAttach; the
                // resources are built for this scene's id from the chain-filter array.
                return filterResourceLoader.createFilterResources(scene.getId(), R.array.chainfilters_seene);
            }
        };
    }

    @Override
    public void onGridItemClick(GridView gridView, View view, int position, long id) {
        super.onGridItemClick(gridView, view, position, id);

        FilterResource filterResource = (FilterResource) gridView.getItemAtPosition(position);
        // A click on the filter already chosen does nothing; equality is by equals, not identity.
        if (filterResource != null && !filterResource.equals(currentFilterResource)) {
            currentFilterResource = filterResource;
            SceneFilterPreviewsAdapter adapter = (SceneFilterPreviewsAdapter) gridView.getAdapter();
            if (adapter != null) {
                adapter.setSelectedPosition(position);
            }

            if (onFilterResourceSelectedListener != null) {
                onFilterResourceSelectedListener.onFilterResourceSelected(currentFilterResource);
            }
        }
    }

    /**
     * The same message is shown whatever exception the load threw.
     */
    @Override
    protected int getErrorMessage(Exception exception) {
        return R.string.error_filters_load;
    }

    public interface OnFilterResourceSelectedListener {
        void onFilterResourceSelected(FilterResource filterResource);
    }
}
