/*
 * Shows the app's changelog in a ListView built on ItemsFragment. The loader builds the
 * production-track version list from Versions. Each result reaches setItems, which refreshes the
 * ChangelogListAdapter once the list view exists.
 */
package com.taldarex.seene.android.ui.changelog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.ItemsFragment;
import com.taldarex.seene.android.ui.util.MultiTypeAdapter;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class ChangelogListFragment extends ItemsFragment<Version> {

    public static final String TAG = "ChangelogListFragment";

    @Inject @PicassoDefault
    Picasso picasso;

    /**
     * Stays null until onViewCreated, so setItems checks it before touching the adapter.
     */
    private ListView listView;

    public ChangelogListFragment() {
    }

    public static ChangelogListFragment newInstance() {
        return new ChangelogListFragment();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.item_list_changelog;
    }

    @Override
    public View getItemsView() {
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter starts from the items the fragment already holds, so data that arrived
        // before the view was created is shown.
        listView.setAdapter(createAdapter(getItems()));
    }

    private MultiTypeAdapter createAdapter(List<Version> items) {
        ChangelogListAdapter adaper = new ChangelogListAdapter(getActivity(), picasso);
        adaper.setItems(items);
        return adaper;
    }

    @Override
    public void setItems(List<Version> items) {
        // Worked out before super.setItems so that it compares against the previous list.
        boolean sizeChanged = getItems().size() != items.size();

        super.setItems(items);

        if (listView != null) {
            ChangelogListAdapter adapter = (ChangelogListAdapter) listView.getAdapter();
            // The adapter rebuilds all of its header, feature and improvement rows from the new
            // versions.
            adapter.setItems(items);

            // Only a change in the number of versions calls showItems; a reload of the same size
            // just refreshes the rows.
            if (sizeChanged) {
                showItems();
            }
        }
    }

    @Override
    public Loader<List<Version>> onCreateLoader(int id, Bundle args) {
        return new AccountScopedSupportThrowableLoader<List<Version>>(getActivity(), getItems()) {
            @Override
            public List<Version> loadData() throws IOException {
                // Builds the list from app resources through Versions' cache.
                return Versions.get(getContext(), Versions.TRACK_PRODUCTION);
            }
        };
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        // Every load failure maps to the same message.
        return R.string.error_changelog_load;
    }

}
