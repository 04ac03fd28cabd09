/*
 * Shows a user's profile: name, counts, bio, website, avatar and a follow button, with an optional
 * cover scene above a header that tracks scrolling in portrait. The user comes from the arguments
 * or the host in onAttach. onCreateView inflates and binds the views, hooks up scroll and layout
 * listeners and fills them in, and onViewCreated adds the scenes and likes child lists. Each
 * onResume subscribes to user events and restarts the loader. onLoadFinished and matching events
 * replace the user and rerun configureViews and configureCoverScene, which recomputes the header
 * metrics. handleScrollForPortrait reads those metrics on every scroll to move, scale, elevate and
 * fade the header.
 */
package com.taldarex.seene.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.inject.Inject;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.user.UserLoader;
import com.taldarex.seene.android.core.user.UserUtils;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.UserEvent;
import com.taldarex.seene.android.navigation.Router;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.android.ui.scene.UserLikesActivity;
import com.taldarex.seene.android.ui.scene.UserLikesThumbListFragment;
import com.taldarex.seene.android.ui.scene.UserScenesActivity;
import com.taldarex.seene.android.ui.scene.UserScenesThumbListFragment;
import com.taldarex.seene.android.ui.util.BaseFragment;
import com.taldarex.seene.android.ui.util.OnRefreshingStateListener;
import com.taldarex.seene.android.ui.util.PicassoUtils;
import com.taldarex.seene.android.ui.util.Refreshable;
import com.taldarex.seene.android.ui.util.SeeneLinkListener;
import com.taldarex.seene.android.ui.widget.CheckableFrameLayout;
import com.taldarex.seene.android.ui.widget.MultiSwipeRefreshLayout;
import com.taldarex.seene.android.ui.widget.ObservableScrollView;
import com.taldarex.seene.android.util.LUtils;
import com.taldarex.seene.android.util.NumberUtils;
import com.taldarex.seene.android.util.SpanUtils;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.ndk.ModelView;
import com.squareup.picasso.Picasso;

import rx.Subscription;

import timber.log.Timber;

/**
 * The implemented callbacks cover loading the User, tinting the header from a palette, refreshing,
 * opening links in the bio, telling a swipe-refresh parent whether it can start, receiving scroll
 * changes, and reacting to the cover model being shown.
 */
public class UserViewFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<User>, ModelViewFragment.PaletteListener,
        Refreshable, SeeneLinkListener,
        MultiSwipeRefreshLayout.CanChildScrollUpCallback, ObservableScrollView.Callback, ModelView.OnModelShowListener {

    public static final String TAG = "UserViewFragment";
    /**
     * Multiplies headerTopClearance into the gap-fill distance; for example, a clearance of 120 px
     * gives a distance of 240 px.
     */
    private static final float GAP_FILL_DISTANCE_MULTIPLIER = 2f;

    @InjectView(R.id.iv_avatar)
    ImageView ivAvatar;
    @InjectView(R.id.tv_fullname)
    TextView tvFullname;
    @InjectView(R.id.tv_username)
    TextView tvUsername;
    @InjectView(R.id.tv_web)
    TextView tvWeb;
    @InjectView(R.id.tv_bio)
    TextView tvBio;
    @InjectView(R.id.tv_followers_count)
    TextView tvFollowersCount;
    @InjectView(R.id.tv_followers)
    TextView tvFollowers;
    @InjectView(R.id.followers_divider)
    View followersDivider;
    @InjectView(R.id.rl_followers_count)
    RelativeLayout rlFollowersCount;
    @InjectView(R.id.tv_following_count)
    TextView tvFollowingCount;
    @InjectView(R.id.rl_following_count)
    RelativeLayout rlFollowingCount;
    @InjectView(R.id.tv_following)
    TextView tvFollowing;
    @InjectView(R.id.following_divider)
    View followingDivider;
    @InjectView(R.id.tv_scenes)
    TextView tvScenes;
    @InjectView(R.id.tv_scenes_count)
    TextView tvScenesCount;
    @InjectView(R.id.rl_scenes_count)
    RelativeLayout rlScenesCount;
    @InjectView(R.id.ll_profile_counts)
    LinearLayout llProfileCounts;
    @InjectView(R.id.fab_follow_user)
    CheckableFrameLayout followUserFab;
    @InjectView(R.id.bio_divider)
    View bioDivider;
    @InjectView(R.id.tv_scenes_head)
    TextView tvScenesHead;
    @InjectView(R.id.tv_scenes_more)
    TextView tvScenesMore;
    @InjectView(R.id.tv_likes_head)
    TextView tvLikesHead;
    @InjectView(R.id.tv_likes_more)
    TextView tvLikesMore;
    @InjectView(R.id.osv_child)
    View observableScrollViewChild;
    @InjectView(R.id.container_scene)
    FrameLayout coverSceneContainer;
    @InjectView(R.id.container_user_details)
    View userDetailsContainer;
    @InjectView(R.id.header_user)
    View headerUserBox;
    @InjectView(R.id.header_user_contents)
    View headerUserContentsBox;
    @InjectView(R.id.header_background)
    View headerUserBackgroundBox;
    @Optional
    @InjectView(R.id.header_shadow)
    View headerShadow;

    /**
     * Found by id in setupCustomScrolling rather than injected, because the scroll callbacks and
     * the global layout listener have to be registered on it.
     */
    private ObservableScrollView observableScrollView;
    private ViewGroup rootView;

    /**
     * The same key is read from the fragment arguments and, as a fallback, from the host through
     * getSerializableExtra.
     */
    private static final String EXTRA_USER = "com.taldarex.seene.android.core.extra.USER";
    private User user;
    private Scene coverScene;
    /**
     * These sizes stay 0 until recomputeMetricsForPortrait runs on a laid-out view;
     * followUserFabHeightPixels is set only by the global layout listener.
     */
    private int headerTopClearance;
    private int headerUserHeightPixels;
    private int coverSceneHeightPixels;
    private int followUserFabHeightPixels;
    private int actionBarSize;
    private ModelViewFragment coverSceneOeModelFragment;
    private int fabElevation;
    private int maxHeaderElevation;
    private boolean portraitOrientation;
    /**
     * hasCoverScene is set by configureCoverScene and changes the header sizes. gapFillShown keeps
     * the previous scroll state, so the header scale animation starts only when that state flips.
     */
    private boolean hasCoverScene;
    private boolean gapFillShown;
    /**
     * The Handler binds to the Looper of the thread that constructs the fragment; onLoadFinished
     * posts to it so scroll state is reapplied on a later pass.
     */
    private Handler uiHandler = new Handler();

    private Fragment userScenesFragment, userLikesFragment;

    private Subscription userEventSubscription;
    /**
     * Ignores the event when no user is loaded or when the event's id differs from the shown
     * user's id. Otherwise it takes the event's user and rebuilds the views and cover scene just
     * as a finished load does.
     */
    private DefaultSubscriber<UserEvent> userEventSubscriber = new DefaultSubscriber<UserEvent>() {
        @Override
        public void onNext(UserEvent event) {
            if (user != null && event.getId().equals(user.getId())) {
                user = event.getUser();

                configureViews();
                configureCoverScene();
            }
        }
    };

    @Inject @PicassoDefault Picasso picasso;
    @Inject UserActions userActions;
    @Inject Router router;

    /**
     * The user is stored as a Serializable argument so it can be restored when the fragment is
     * recreated.
     */
    public static UserViewFragment newInstance(User user) {
        UserViewFragment fragment = new UserViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An argument user takes precedence; only when the arguments lack it is the host's extra
        // under the same key used.
        Bundle args = getArguments();
        if (args != null && args.getSerializable(EXTRA_USER) != null) {
            user = (User) args.getSerializable(EXTRA_USER);
        } else {
            user = (User) getSerializableExtra(EXTRA_USER);
        }

        fabElevation = getResources().getDimensionPixelSize(R.dimen.fab_elevation);
        maxHeaderElevation = getResources().getDimensionPixelSize(R.dimen.user_max_header_elevation);
        // The orientation is read once per attach and decides whether scrolling moves the header
        // at all.
        portraitOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Without this call onPrepareOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.inject must run before setupCustomScrolling and configureViews, because both
        // use the bound fields.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user, container, false);
        ButterKnife.inject(this, rootView);

        setupCustomScrolling(rootView);
        // At this point nothing is laid out, so the initial metrics pass reads heights of 0; the
        // global layout listener repeats it once real sizes exist.
        configureViews();

        // initial config
        recomputeMetrics();
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager already holds these lists under their tags,
        // so new ones are created and added only when a lookup finds none; this avoids stacking
        // duplicates.
        userScenesFragment = fm.findFragmentByTag("UserScenesThumbListFragment");
        userLikesFragment = fm.findFragmentByTag("UserLikesThumbListFragment");

        if (userScenesFragment == null) {
            userScenesFragment = UserScenesThumbListFragment.newInstance(user);
            fm.beginTransaction().replace(R.id.fl_scenes_user, userScenesFragment, "UserScenesThumbListFragment").commit();
        }

        if (userLikesFragment == null) {
            userLikesFragment = UserLikesThumbListFragment.newInstance(user);
            fm.beginTransaction().replace(R.id.fl_likes_user, userLikesFragment, "UserLikesThumbListFragment").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscription is made here and released in onPause, so events only update a resumed
        // fragment; each resume also reloads through refresh.
        userEventSubscription = eventBus.subscribe(EventQueue.USERS, userEventSubscriber);

        refresh();
    }

    @Override
    public void onPause() {
        userEventSubscription.unsubscribe();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listener that setupCustomScrolling added. isAlive is checked because a
        // ViewTreeObserver that is no longer alive throws when it is used.
        if (observableScrollView != null) {
            ViewTreeObserver vto = observableScrollView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(onGlobalLayoutListener);
            }
        }
    }

    private void setupCustomScrolling(View rootView) {
        observableScrollView = (ObservableScrollView) rootView.findViewById(R.id.osv);
        observableScrollView.addCallbacks(this);

        ViewTreeObserver vto = observableScrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener reruns the metrics after every global layout, because the header and
            // cover heights are only known once layout has happened.
            vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        // In landscape, scroll changes are ignored and the header stays where the layout places
        // it.
        if (portraitOrientation) {
            handleScrollForPortrait(deltaX, deltaY);
        }
    }

    private void recomputeMetrics() {
        if (portraitOrientation) {
            recomputeMetricsForPortrait();
        } else {
            recomputeMetricsForLandscape();
        }
    }

    /**
     * Example: with actionBarSize 168 and a top padding of 48, the clearance is 120. Without a
     * cover scene the cover height is also 120; with one it equals the container's width, so the
     * cover is square, for example 1080. Each layout param is written only when it differs,
     * because setLayoutParams requests a new layout that would trigger the global layout listener
     * and this method again.
     */
    private void recomputeMetricsForPortrait() {
        actionBarSize = UIUtils.calculateActionBarSize(getActivity());
        headerTopClearance = actionBarSize - headerUserContentsBox.getPaddingTop();
        headerUserHeightPixels = headerUserContentsBox.getHeight();
        coverSceneHeightPixels = headerTopClearance;
        if (hasCoverScene) {
            coverSceneHeightPixels = coverSceneContainer.getWidth();
        }

        ViewGroup.LayoutParams lp;

        lp = coverSceneContainer.getLayoutParams();
        if (lp.height != coverSceneHeightPixels) {
            lp.height = coverSceneHeightPixels;
            coverSceneContainer.setLayoutParams(lp);
        }

        lp = headerUserBackgroundBox.getLayoutParams();
        if (lp.height != headerUserHeightPixels) {
            lp.height = headerUserHeightPixels;
            headerUserBackgroundBox.setLayoutParams(lp);
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) userDetailsContainer.getLayoutParams();
        // With a cover scene the details start below the cover, for example at 1080. Without one
        // they start below the header and clearance, for example 200 + 120 = 320.
        int desiredTopMargin = hasCoverScene ? coverSceneHeightPixels : headerUserHeightPixels + headerTopClearance;
        if (mlp.topMargin != desiredTopMargin) {
            mlp.topMargin = desiredTopMargin;
            userDetailsContainer.setLayoutParams(mlp);
        }

        // Reapplies the scroll-dependent header state with the new sizes; the deltas themselves
        // are not used.
        this.onScrollChanged(0, 0);
    }

    private void recomputeMetricsForLandscape() {
        // Keeps the follow button a fab elevation above the header's maximum elevation.
        ViewCompat.setElevation(followUserFab, maxHeaderElevation + fabElevation);
    }

    /**
     * Example with cover 1080, header 200 and clearance 120. At scrollY 0 the header top is
     * max(880, 120) = 880, so it sits on the cover's bottom edge. At scrollY 900 the top is 1020,
     * so it moves with the scroll and stays pinned just below the action bar. The button is
     * centred on the header's bottom edge, and the cover moves at half the scroll speed.
     */
    private void handleScrollForPortrait(int deltaX, int deltaY) {
        SeeneActivity activity = (SeeneActivity) getActivity();
        if (activity != null) {
            int scrollY = observableScrollView.getScrollY();

            float newTop = Math.max(coverSceneHeightPixels - headerUserHeightPixels, scrollY + headerTopClearance);
            headerUserBox.setTranslationY(newTop);
            followUserFab.setTranslationY((newTop + headerUserHeightPixels - followUserFabHeightPixels / 2));
            // Pivoting at the bottom makes a scale grow the background upward, toward the action
            // bar.
            headerUserBackgroundBox.setPivotY(headerUserHeightPixels);

            final int gapFillDistance = (int) (headerTopClearance * GAP_FILL_DISTANCE_MULTIPLIER);
            boolean showGapFill;
            // The gap fill is always shown without a cover scene. It is also shown at the bottom
            // of the scroll, or once scrollY passes cover - header - distance, for example 1080 -
            // 200 - 240 = 640.
            if (!hasCoverScene) {
                showGapFill = true;
            } else if (UIUtils.didScrollToBottom(observableScrollView)) {
                showGapFill = true;
            } else if (scrollY > coverSceneHeightPixels - headerUserHeightPixels - gapFillDistance) {
                showGapFill = true;
            } else {
                showGapFill = false;
            }

            float desiredHeaderScaleY;
            if (showGapFill) {
                // Example with header 200, distance 240 and action bar 168: (200 + 360) / (32 +
                // 120) = 560 / 152, about 3.68.
                desiredHeaderScaleY = 1f * (headerUserHeightPixels + 1.5f * gapFillDistance) / (headerUserHeightPixels - actionBarSize + gapFillDistance / 2f);
            } else {
                desiredHeaderScaleY = 1f;
            }

            // Without a cover the scale is set directly on every scroll. With a cover it animates
            // over 350 ms only when the state flips, and the cover model is marked not
            // user-visible while the gap fill covers it.
            if (!hasCoverScene) {
                headerUserBackgroundBox.setScaleY(desiredHeaderScaleY);
            } else {
                if (gapFillShown != showGapFill) {
                    headerUserBackgroundBox.animate()
                            .scaleY(desiredHeaderScaleY)
                            .setInterpolator(new DecelerateInterpolator(1.5f))
                            .setDuration(350)
                            .start();

                    if (coverSceneOeModelFragment != null) {
                        coverSceneOeModelFragment.setUserVisibleHint(!showGapFill);
                    }
                }
            }

            gapFillShown = showGapFill;

            LUtils lUtils = activity.getLUtils();

            // Scroll-linked header elevation and shadow
            if (headerShadow != null) {
                // When lUtils.hasL() is true the shadow view is hidden; otherwise it is shown and
                // faded below.
                headerShadow.setVisibility(lUtils.hasL() ? View.GONE : View.VISIBLE);
            }
            // Skipped while the clearance is still 0, before any metrics exist.
            if (headerTopClearance != 0) {
                // The value from getProgress, taken over scrollY from cover - header - 2×clearance
                // to cover - header - clearance, is clamped to 0..1. It then scales every
                // elevation: the contents stay 0.1 above the background, and the button stays
                // fabElevation above both.
                float gapFillProgress = Math.min(Math.max(UIUtils.getProgress(scrollY,
                        coverSceneHeightPixels - headerUserHeightPixels - headerTopClearance * 2,
                        coverSceneHeightPixels - headerUserHeightPixels - headerTopClearance
                ), 0), 1);
                ViewCompat.setElevation(headerUserBackgroundBox, maxHeaderElevation * gapFillProgress);
                ViewCompat.setElevation(headerUserContentsBox, maxHeaderElevation * gapFillProgress + 0.1F);
                ViewCompat.setElevation(followUserFab, maxHeaderElevation * gapFillProgress + fabElevation);
                if (headerShadow != null && !lUtils.hasL()) {
                    headerShadow.setAlpha(gapFillProgress);
                }
            }

            // Header background fade-in
            if (headerUserHeightPixels != 0) {
                // With a cover scene the background fades in as getProgress moves from half the
                // header height to the full height, for example from 100 to 200, clamped to 0..1.
                // Without a cover it stays fully opaque.
                float headerAlpha = (hasCoverScene
                        ? Math.min(Math.max(UIUtils.getProgress(
                        scrollY,
                        (int) (headerUserHeightPixels * 0.5),
                        headerUserHeightPixels
                ), 0), 1)
                        : 1);
                headerUserBackgroundBox.setAlpha(headerAlpha);
            }

            // Scene parallax
            coverSceneContainer.setTranslationY(scrollY * 0.5f);
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Returns true only when the scroll view exists, the fragment is usable, and the view can
        // still scroll up (direction -1). This lets a swipe refresh start only from the top.
        return observableScrollView != null && isUsable()
                ? ViewCompat.canScrollVertically(observableScrollView, -1)
                : false;
    }

    /**
     * Does nothing while user is null. Null counts display as 0, and a label is singular only for
     * a count of exactly 1.
     */
    private void configureViews() {
        if (user != null) {
            int followersCount = user.getFollowersCount() != null ? user.getFollowersCount() : 0;
            tvFollowersCount.setText(NumberUtils.shortenNumber(followersCount));
            if (followersCount != 1) {
                tvFollowers.setText(R.string.title_followers);
            } else {
                tvFollowers.setText(R.string.title_follower);
            }

            int followingCount = user.getFollowingsCount() != null ? user.getFollowingsCount() : 0;
            tvFollowingCount.setText(NumberUtils.shortenNumber(followingCount));

            boolean isSuperFollows = UserUtils.isSuper(user);

            // follower and following counts are hidden for super users
            UIUtils.setGone(tvFollowers, isSuperFollows);
            UIUtils.setGone(tvFollowing, isSuperFollows);
            UIUtils.setGone(tvFollowersCount, isSuperFollows);
            UIUtils.setGone(tvFollowingCount, isSuperFollows);
            UIUtils.setGone(followersDivider, isSuperFollows);
            UIUtils.setGone(followingDivider, isSuperFollows);
            UIUtils.setGone(rlFollowingCount, isSuperFollows);
            UIUtils.setGone(rlFollowersCount, isSuperFollows);

            // With the follower and following blocks gone, the scenes count gets a right margin of
            // element_spacing_normal; the margin is set only in this case.
            if (isSuperFollows) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlScenesCount.getLayoutParams();
                int marginRight = getResources().getDimensionPixelOffset(R.dimen.element_spacing_normal);
                layoutParams.setMargins(0, 0, marginRight, 0);
                rlScenesCount.setLayoutParams(layoutParams);
            }

            int scenesCount = user.getSharedScenesCount() != null ? user.getSharedScenesCount() : 0;
            tvScenesCount.setText(NumberUtils.shortenNumber(scenesCount));
            if (scenesCount != 1) {
                tvScenes.setText(R.string.title_scenes);
            } else {
                tvScenes.setText(R.string.title_scene);
            }

            UIUtils.setGone(tvFullname, false);
            // When the name equals the username or is empty, the username goes in the full-name
            // slot and the username line is hidden. Otherwise both lines are shown.
            if (TextUtils.equals(user.getUsername(), user.getName())) {
                tvFullname.setText(user.getUsername());
                UIUtils.setGone(tvUsername, true);
            } else {
                if (TextUtils.isEmpty(user.getName())) {
                    tvFullname.setText(user.getUsername());
                    UIUtils.setGone(tvUsername, true);
                } else {
                    tvFullname.setText(user.getName());
                    tvUsername.setText(user.getUsername());
                    UIUtils.setGone(tvUsername, false);
                }
            }

            if (!TextUtils.isEmpty(user.getBio())) {
                SpannableString bio = new SpannableString(user.getBio());
                // Links in the bio call back into onLinkClicked, and LinkMovementMethod makes them
                // clickable.
                tvBio.setText(SpanUtils.addLinks(getActivity(), bio, this));
                tvBio.setMovementMethod(LinkMovementMethod.getInstance());
                UIUtils.setGone(tvBio, false);
            } else {
                UIUtils.setGone(tvBio, true);
            }

            if (!TextUtils.isEmpty(user.getWebsiteUrl())) {
                tvWeb.setText(user.getWebsiteUrl());
                UIUtils.setGone(tvWeb, false);
            } else {
                UIUtils.setGone(tvWeb, true);
            }

            // The divider is hidden only when both the bio and the website are empty.
            UIUtils.setGone(bioDivider, TextUtils.isEmpty(user.getBio()) && TextUtils.isEmpty(user.getWebsiteUrl()));
            PicassoUtils.loadAvatar(user, R.dimen.thumb_medium, getActivity(), picasso).into(ivAvatar);

            // On the signed-in user's own profile the follow button is hidden; a null following
            // flag counts as not followed.
            if (AccountUtils.isUser(getActivity(), user)) {
                UIUtils.setGone(followUserFab, true);
            } else {
                UIUtils.setGone(followUserFab, false);
                final boolean followed = user.isFollowing() != null && user.isFollowing();
                // A width of 0 means the button has not been laid out yet. In that case a one-shot
                // listener removes itself and sets the state without animation after the first
                // layout; otherwise the change may animate.
                if (followUserFab.getWidth() == 0) {
                    followUserFab.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            v.removeOnLayoutChangeListener(this);
                            showUserFollowed((CheckableFrameLayout) v, followed, false);
                        }
                    });
                } else {
                    showUserFollowed(followUserFab, followed, true);
                }
            }
        }
    }

    private void configureCoverScene() {
        // The child model fragment is replaced only when the user's cover scene differs from the
        // one already shown, compared with equals. This stops reloads and events from restarting
        // an unchanged scene.
        hasCoverScene = user != null && user.getCoverScene() != null;
        if (hasCoverScene && !user.getCoverScene().equals(coverScene) ? true : false) {
            coverScene = user.getCoverScene();

            FragmentManager fm = getChildFragmentManager();
            coverSceneOeModelFragment = ModelViewFragment.newInstance(coverScene, false);
            fm.beginTransaction()
                    .replace(R.id.container_scene, coverSceneOeModelFragment, "OeModelViewFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        // Runs in every case because hasCoverScene changes the cover height and the details
        // margin.
        recomputeMetrics();
    }

    @Override
    public void onGenerated(Palette palette) {
        // Prefers the dark vibrant swatch and falls back to the muted one; if neither exists the
        // header color is left unchanged.
        if (isUsable()) {
            Palette.Swatch swatch
                    = palette.getDarkVibrantSwatch() != null
                    ? palette.getDarkVibrantSwatch()
                    : palette.getMutedSwatch();
            if (swatch != null) {
                int color = swatch.getRgb();
                UIUtils.animateBackgroundColor(headerUserBackgroundBox, color, USER_COLOR_ANIM_DURATION);
            }
        }
    }

    @Override
    public void onShown(final boolean shown) {
        // The change is routed through runOnUiThread so the container is touched on the main
        // thread, whichever thread delivers the callback. The background becomes transparent while
        // the model is shown and the theme primary color otherwise.
        if (isUsable() && coverSceneContainer != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shown) {
                        coverSceneContainer.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        coverSceneContainer.setBackgroundResource(R.color.theme_primary);
                    }
                }
            });
        }
    }

    private void showUserFollowed(CheckableFrameLayout fab, boolean followed, boolean allowAnimate) {
        // Acts only when the checked state differs, so repeated calls do not restart the icon
        // animation. The content description names the action a tap would take, for example
        // unfollow when the user is already followed.
        if (fab.isChecked() != followed) {
            fab.setChecked(followed, allowAnimate);

            final ImageView iconView = (ImageView) fab.findViewById(R.id.iv_follow_user);
            final int imageResId = followed
                    ? R.drawable.ic_person_added_accent_40dp
                    : R.drawable.ic_person_add_white_40dp;
            LUtils utils = ((SeeneActivity) getActivity()).getLUtils();
            utils.setOrAnimateFabCheckIcon(iconView, imageResId, followed, allowAnimate);
            fab.setContentDescription(getString(followed ? R.string.action_unfollow : R.string.action_follow));
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The button height is recorded before the recompute, because handleScrollForPortrait
            // uses half of it to centre the button on the header edge.
            followUserFabHeightPixels = followUserFab.getHeight();
            recomputeMetrics();
        }
    };

    /**
     * Duration of the header color animation in onGenerated.
     */
    private static final long USER_COLOR_ANIM_DURATION = 250;

    // Menu

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem followItem = menu.findItem(R.id.menu_follow);
        if (followItem != null) {
            // The follow item is hidden on the user's own profile. Otherwise its title names the
            // opposite of the current state, with a null flag counting as not followed.
            if (AccountUtils.isUser(getActivity(), user)) {
                followItem.setVisible(false);
            } else {
                followItem.setTitle(user.isFollowing() != null && user.isFollowing() ? R.string.action_unfollow : R.string.action_follow);
            }
        }
        MenuItem editItem = menu.findItem(R.id.menu_profile_edit);
        if (editItem != null) {
            editItem.setVisible(AccountUtils.isUser(getActivity(), user));
        }

        super.onPrepareOptionsMenu(menu);
    }

    // Refreshing
    private void refresh(Bundle args) {
        if (isUsable()) {
            // The force flag travels in the loader args to onCreateLoader. restartLoader with id 0
            // always starts a new load, and the child lists are refreshed alongside it, forced too
            // when force is set.
            boolean force = args != null && args.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH", false);
            getLoaderManager().restartLoader(0, args, this);

            tryRefreshFragment(userScenesFragment, force);
            tryRefreshFragment(userLikesFragment, force);
        }
    }

    private void notifyRefreshing(boolean refreshing) {
        // Only hosts that implement OnRefreshingStateListener are told about the refreshing state.
        if (isUsable() && (getActivity() instanceof OnRefreshingStateListener)) {
            ((OnRefreshingStateListener) getActivity()).onRefreshingStateChanged(refreshing);
        }
    }

    private void tryRefreshFragment(Fragment fragment, boolean force) {
        // A null fragment or one that is not Refreshable fails instanceof and is skipped.
        if (fragment instanceof Refreshable) {
            if (force) {
                ((Refreshable) fragment).forceRefresh();
            } else {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    @Override
    public void refresh() {
        // Null args make both the loader and the child lists refresh without forcing.
        refresh(null);
    }

    @Override
    public void forceRefresh() {
        // Signals the start of refreshing; onLoadFinished signals the end. A plain refresh only
        // ever sends the end signal.
        notifyRefreshing(true);
        Bundle args = new Bundle();
        args.putBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH", true);
        refresh(args);
    }

    // Loader
    @Override
    public Loader<User> onCreateLoader(int id, Bundle args) {
        // The loader starts from the current user object and receives the force flag from the
        // args, defaulting to false.
        return new UserLoader(getActivity(), user,
                args != null && args.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH", false));
    }

    @Override
    public void onLoadFinished(Loader<User> loader, User fullUser) {
        // A load error is taken from the loader with clearException, logged and shown as a toast,
        // and the activity is finished; the method then goes on with the steps below. A null
        // result keeps the previous user.
        if (isUsable()) {
            if (loader instanceof AccountScopedSupportThrowableLoader) {
                Exception e = ((AccountScopedSupportThrowableLoader) loader).clearException();
                if (e != null) {
                    Timber.e(e, "Exception loading user");
                    ToastUtils.show(getActivity(), e, R.string.error_user_load);
                    getActivity().finish();
                }
            }

            if (fullUser != null) {
                user = fullUser;
            }

            notifyRefreshing(false);
            // Re-runs onPrepareOptionsMenu so the follow and edit items match the loaded user.
            getActivity().invalidateOptionsMenu();
            configureViews();
            configureCoverScene();

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // re-apply the scroll-dependent header state once layout has settled
                    UserViewFragment.this.onScrollChanged(0, 0);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<User> loader) {
        // no-op
    }

    @Override
    public void onLinkClicked(String link) {
        // The Router builds the intent for the link and hands it back through the callback, which
        // starts it.
        router.createIntent(getActivity(), link, new Router.Callback() {
            @Override
            public void completed(Intent intent) {
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.container_scenes_head)
    public void onScenesClicked() {
        // This click handler and the three that follow do nothing while no user is loaded.
        if (user != null)
            startActivity(UserScenesActivity.createIntent(user));
    }

    @OnClick(R.id.container_likes_head)
    public void onLikesClicked() {
        if (user != null)
            startActivity(UserLikesActivity.createIntent(user));
    }

    @OnClick(R.id.rl_followers_count)
    public void onFollowersClicked() {
        if(user != null)
            startActivity(UserFollowersViewActivity.createIntent(user));
    }

    @OnClick(R.id.rl_following_count)
    public void onFollowingClicked() {
        if (user != null)
            startActivity(UserFollowingViewActivity.createIntent(user));
    }

    @OnClick(R.id.fab_follow_user)
    public void onFollowUserFabClicked(View view) {
        if (user != null) {
            // The button is not changed here. It is redrawn by configureViews, which runs when a
            // matching user event arrives or a load finishes.
            userActions.toggleFollow(user);
        }
    }

    @OnClick({ R.id.iv_avatar, R.id.tv_fullname, R.id.tv_username })
    public void onUserClicked(View button) {
        // On the user's own profile, any of the three views opens the editor. For other users only
        // the avatar responds, opening the avatar screen with a shared-element transition on
        // ivAvatar under the transition_user_avatar name; taps on the name lines do nothing.
        if (AccountUtils.isUser(getActivity(), user)) {
            startActivity(UserEditActivity.createIntent(user));
        } else {
            if (button.getId() == R.id.iv_avatar) {
                Intent intent = UserAvatarViewActivity.createIntent(user);
                String transitionName = getString(R.string.transition_user_avatar);
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), ivAvatar, transitionName);
                ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            }
        }
    }
}
