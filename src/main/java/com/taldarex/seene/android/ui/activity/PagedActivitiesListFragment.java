/*
 * Base for screens that show a paged list of activities. Subclasses supply only the pager; this
 * class builds the ActivitiesListAdapter and sets the empty, loading and error texts. It also
 * attaches a Picasso scroll listener for as long as the fragment is started. Row clicks and link
 * or avatar clicks inside a row all end in routeToTarget. That method asks the Router for an
 * Intent through a callback and starts it only if the fragment is still usable.
 */
package com.taldarex.seene.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Router;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.PagedItemsListFragment;
import com.taldarex.seene.android.ui.util.PicassoScrollListener;
import com.taldarex.seene.android.ui.util.SeeneLinkListener;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.api.Activity;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class PagedActivitiesListFragment extends PagedItemsListFragment<Activity>
        implements SeeneLinkListener {

    @Inject @PicassoDefault
    Picasso picasso;

    @Inject
    Router router;

    private PicassoScrollListener picassoScrollListener;

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is created on each start and removed and dropped in onStop, so it exists
        // only between the two calls.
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
    protected SingleTypeAdapter<Activity> createAdapter(List<Activity> items) {
        // The list is copied into an array because the adapter accepts only an array.
        Activity[] array = items.toArray(new Activity[items.size()]);
        // The fragment passes itself as the link listener, so clicks on spans and avatars arrive
        // at onLinkClicked.
        return new ActivitiesListAdapter(getActivity(), picasso, array, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(R.string.list_activities_empty);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.item_list_inset_divider;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Activity activity = (Activity) list.getItemAtPosition(position);

        // Prioritizing the target of the right image before the target of the left thumbnail.
        String target = activity.getRightImageTarget() != null ?
                activity.getRightImageTarget() : activity.getLeftImageTarget();
        // If neither image has a target, a row click does nothing.
        if (target != null) {
            routeToTarget(target);
        }
    }

    @Override
    public void onLinkClicked(String target) {
        routeToTarget(target);
    }

    private void routeToTarget(String target) {
        router.createIntent(getActivity(), target, new Router.Callback() {
            @Override
            public void completed(Intent intent) {
                // The Intent arrives through a callback, so the fragment may no longer be usable
                // by then; starting an activity from it in that state is skipped.
                if (isUsable()) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_activities_loading;
    }

    @Override
    protected int getErrorMessage(Exception error) {
        return R.string.error_activities_load;
    }
}
