/*
 * Shows the scenes of one feed in a vertical pager and refreshes them when that feed changes. The
 * feed id comes from the fragment arguments when they exist and from getStringExtra otherwise. A
 * single feed-event subscriber is subscribed in onResume and released in onPause.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.feed.SceneFeedIdProvider;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.FeedEvent;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.api.Scene;

import rx.Subscription;

public class ScenesFeedVerticalPagedFragment extends ScenesVerticalPagedFragment
        implements SceneFeedIdProvider {

    public static final String TAG = ScenesFeedVerticalPagedFragment.class
            .getSimpleName();

    @Inject
    SceneStore sceneStore;

    private String sceneFeedId;

    /**
     * Holds the subscription for the current resumed period. onPause relies on onResume having set
     * it.
     */
    private Subscription feedEventSubscription;

    /**
     * One subscriber instance is reused across resume cycles. It refreshes only while resumed, for
     * a matching feed id and a feed that is not expired.
     */
    private final DefaultSubscriber<FeedEvent> feedEventSubscriber = new DefaultSubscriber<FeedEvent>() {
        @Override
        public void onNext(FeedEvent event) {
            if (isResumed()
                    && event.getId().equals(getSceneFeedId())
                    && !FeedManager.isExpired(event.getFeed())) {
                refresh();
            }
        }
    };

    public static ScenesFeedVerticalPagedFragment newInstance(String sceneFeedId, int position) {
        ScenesFeedVerticalPagedFragment fragment = new ScenesFeedVerticalPagedFragment();
        Bundle args = new Bundle();
        args.putString("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", sceneFeedId);
        args.putInt("com.taldarex.seene.android.core.extra.POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // Without arguments, the id is read through getStringExtra using the same key, so the
        // fragment can also be hosted without newInstance.
        if (args != null) {
            sceneFeedId = args.getString("com.taldarex.seene.android.core.extra.SCENE_FEED_ID");
        } else {
            sceneFeedId = getStringExtra("com.taldarex.seene.android.core.extra.SCENE_FEED_ID");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        feedEventSubscription = eventBus.subscribe(EventQueue.FEEDS, feedEventSubscriber);
    }

    @Override
    public void onPause() {
        feedEventSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    protected ResourcePager<Scene> createPager() {
        // The pager depends on sceneFeedId, so it has to be created after onAttach.
        return sceneStore.pageFeedScenes(sceneFeedId);
    }

    @Override
    public String getSceneFeedId() {
        return sceneFeedId;
    }
}
