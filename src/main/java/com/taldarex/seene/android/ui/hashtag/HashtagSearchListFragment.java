/*
 * Searches hashtags for the current query and lists the matches; tapping one opens the scenes for
 * that hashtag. The pager's iterator comes from SearchService.pageHashtags, and an empty query
 * yields an empty iterator, so no search is requested. The query reaches the fragment as a string
 * argument set in newInstance.
 */
package com.taldarex.seene.android.ui.hashtag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.hashtag.HashtagPager;
import com.taldarex.seene.android.ui.scene.HashtagScenesActivity;
import com.taldarex.seene.android.ui.search.SearchListFragment;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.service.seene.SearchService;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class HashtagSearchListFragment extends SearchListFragment<Hashtag> {

    public static HashtagSearchListFragment newInstance(String query) {
        HashtagSearchListFragment fragment = new HashtagSearchListFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle so it is still there when the system recreates the
        // fragment.
        args.putString("com.taldarex.seene.android.core.extra.EXTRA_QUERY", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject
    SearchService searchService;

    @Override
    protected SingleTypeAdapter<Hashtag> createAdapter(List<Hashtag> items) {
        Hashtag[] hashtags = items.toArray(new Hashtag[items.size()]);
        return new HastagsListAdapter(getActivity(), hashtags);
    }

    @Override
    protected ResourcePager<Hashtag> createPager() {
        return new HashtagPager(null) {
            @Override
            public Iterator<Collection<Hashtag>> createIterator(int page, int size) {
                // page is not used; the service call gets only the query, a false flag and the
                // page size. TextUtils.isEmpty also treats a null query as empty.
                return TextUtils.isEmpty(getQuery()) ? FeedManager.emptyIterator() :
                        searchService.pageHashtags(getQuery(), false, size);
            }
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Hashtag item = (Hashtag) l.getItemAtPosition(position);
        startActivity(HashtagScenesActivity.createIntent(item));
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.item_list;
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_hashtags_loading;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        // The same message is shown whatever the exception.
        return R.string.error_hashtags_search;
    }
}
