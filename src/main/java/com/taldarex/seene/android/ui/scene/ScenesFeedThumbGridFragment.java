/*
 * Shows a paged grid of scene thumbnails for a single feed. The feed id is put into the arguments
 * by newInstance, read back in onAttach, and passed by createPager to the scene store to page that
 * feed's scenes. From onResume to onPause the fragment listens on two event queues. Transfer
 * events for a scene in the current items show or hide that cell's progress bar. Feed events for
 * this feed's id refresh the grid unless the feed has expired. The subscriptions are built in
 * onResume and released in onPause, so every onPause needs an earlier onResume.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.feed.SceneFeedIdProvider;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.FeedEvent;
import com.taldarex.seene.android.events.SceneTransferEvent;
import com.taldarex.seene.android.events.TransferEvent;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * A fragment representing a list of Scenes.
 */
public class ScenesFeedThumbGridFragment extends ScenesThumbGridFragment
        implements SceneFeedIdProvider {

    public static final String TAG = ScenesFeedThumbGridFragment.class
            .getSimpleName();

    @Inject
    SceneStore sceneStore;

    /**
     * Null until onAttach runs, so createPager and getSceneFeedId only give a usable id after
     * attachment.
     */
    private String sceneFeedId;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. Grid views
     * are changed through it rather than on the thread that delivers an event.
     */
    private final Handler handler = new Handler();

    /**
     * A new instance is made on each onResume, because a CompositeSubscription that has been
     * unsubscribed cannot be reused.
     */
    private CompositeSubscription viewSubscriptions;

    public ScenesFeedThumbGridFragment() {
    }

    public static ScenesFeedThumbGridFragment newInstance(String sceneFeedId) {
        // The start position defaults to 0.
        return newInstance(sceneFeedId, 0);
    }

    public static ScenesFeedThumbGridFragment newInstance(String sceneFeedId, int position) {
        ScenesFeedThumbGridFragment fragment = new ScenesFeedThumbGridFragment();
        Bundle args = new Bundle();
        args.putString("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", sceneFeedId);
        args.putInt("com.taldarex.seene.android.core.extra.POSITION", position);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Relies on arguments set by newInstance; a fragment built through the empty constructor
        // without arguments fails here.
        sceneFeedId = getArguments().getString("com.taldarex.seene.android.core.extra.SCENE_FEED_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
        viewSubscriptions = new CompositeSubscription();
        viewSubscriptions.add(eventBus.subscribe(EventQueue.TRANSFERS, new TransferEventSubscriber()));
        viewSubscriptions.add(eventBus.subscribe(EventQueue.FEEDS, new FeedEventSubscriber()));
    }

    @Override
    public void onPause() {
        // Releases both event subscriptions, so no transfer or feed events reach this fragment
        // while it is paused.
        viewSubscriptions.unsubscribe();
        super.onPause();
    }

    @Override
    protected ResourcePager<Scene> createPager() {
        // Uses the feed id read in onAttach, so the pager is tied to the feed the fragment was
        // created for.
        return sceneStore.pageFeedScenes(sceneFeedId);
    }

    @Override
    public String getSceneFeedId() {
        return sceneFeedId;
    }

    private void showSceneTransfer(int position, boolean transfer) {
        // When no view comes back for the position, nothing changes. The adapter hides the bar
        // again whenever a cell is rebound.
        View view = UIUtils.getViewByPosition(position, getGridView());
        if (view != null) {
            // The bar's visibility follows the flag: true makes it visible, false sets it to gone.
            UIUtils.setGone(view.findViewById(com.taldarex.seene.android.core.R.id.pb_transfer), !transfer);
        }
    }

    private final class TransferEventSubscriber
            extends DefaultSubscriber<TransferEvent> {
        @Override
        public void onNext(TransferEvent event) {
            if (event instanceof SceneTransferEvent) {
                final Scene scene = ((SceneTransferEvent) event).getScene();
                // A started transfer is the only kind that shows the progress bar; every other kind
                // hides it.
                final boolean show = event.getKind() == TransferEvent.KIND_STARTED;
                // Matches list items to the event's scene by id and turns each match into a pair
                // of list index and visibility. For example, with items [A, B, C] and a started
                // event for B, one pair (1, true) is emitted, and showSceneTransfer(1, true) is
                // posted to the handler.
                Observable.from(getItems())
                        .filter(new Func1<Scene, Boolean>() {
                            @Override
                            public Boolean call(Scene listScene) {
                                return listScene.getId().equals(scene.getId());
                            }
                        })
                        .flatMap(new Func1<Scene, Observable<Pair<Integer, Boolean>>>() {
                            @Override
                            public Observable<Pair<Integer, Boolean>> call(Scene scene) {
                                // indexOf returns the first equal element, so duplicate entries of
                                // one scene all map to the same cell.
                                return Observable
                                        .just(new Pair<>(getItems().indexOf(scene), show));
                            }
                        })
                        .forEach(new Action1<Pair<Integer, Boolean>>() {
                            @Override
                            public void call(final Pair<Integer, Boolean> pair) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSceneTransfer(pair.first, pair.second);
                                    }
                                });
                            }
                        });
            }
        }
    }

    private final class FeedEventSubscriber
            extends DefaultSubscriber<FeedEvent> {
        @Override
        public void onNext(FeedEvent event) {
            // Refreshes only while resumed, only for events whose id equals this fragment's feed
            // id, and only when the event's feed is not expired. Events for other feeds are
            // ignored.
            if (isResumed()
                    && event.getId().equals(getSceneFeedId())
                    && !FeedManager.isExpired(event.getFeed())) {
                refresh();
            }
        }
    }
}
