/*
 * Base for screens that show a paged list of albums. Subclasses supply only the pager; this class
 * builds the AlbumsListAdapter, sets the empty, loading and error texts, and opens an album's
 * scenes when its row is tapped. A Picasso scroll listener is attached in onStart and removed in
 * onStop.
 */
package com.taldarex.seene.android.ui.album;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.scene.AlbumScenesActivity;
import com.taldarex.seene.android.ui.util.PagedItemsListFragment;
import com.taldarex.seene.android.ui.util.PicassoScrollListener;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.api.Album;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class AlbumsPagedListFragment extends PagedItemsListFragment<Album> {
    @Inject @PicassoDefault
    Picasso picasso;

    private PicassoScrollListener picassoScrollListener;

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is made on each start and dropped in onStop, so none exists while the
        // fragment is stopped.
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
        return R.layout.item_list_album;
    }

    @Override
    protected SingleTypeAdapter<Album> createAdapter(List<Album> items) {
        // The list is copied into an array because the adapter accepts only an array.
        Album[] array = items.toArray(new Album[items.size()]);
        return new AlbumsListAdapter(getActivity(), picasso, array);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(R.string.list_albums_empty);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Album album = (Album) list.getItemAtPosition(position);
        startActivity(AlbumScenesActivity.createIntent(album));
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_albums_loading;
    }

    @Override
    protected int getErrorMessage(Exception error) {
        return R.string.error_albums_load;
    }
}
