/*
 * Renders one scene as a pager page. A child ModelViewFragment draws the model while this fragment
 * binds the author, caption, like count and like-button icon from its Scene. The scene comes from
 * the arguments set by newInstance and is read in onAttach. Between onResume and onPause, a
 * matching update SceneEvent replaces it, and configureViews binds the views again. The pager's
 * setUserVisibleHint schedules the delayed like-button reveal and wakes or sleeps the model. The
 * menu, the like button and a double tap all go through the injected SceneActions.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.SceneEvent;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.android.ui.user.UserViewActivity;
import com.taldarex.seene.android.ui.util.BaseFragment;
import com.taldarex.seene.android.ui.util.PicassoUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.ModelView;

import rx.Subscription;

/**
 * One page of the scenes pager: the scene in 3D, its author, caption and likes, its action menu,
 * and a like button that is revealed while the page rests. A double tap on the model likes the
 * scene.
 */
public class SceneViewFragment extends BaseFragment implements ModelView.OnTouchListener {

    /**
     * Milliseconds to wait before the reveal animation starts.
     */
    private static final long DELAY_REVEAL_FAB = 300;
    /**
     * Milliseconds the scale animation takes.
     */
    private static final long DURATION_REVEAL_FAB = 200;

    @Inject
    SceneActions sceneActions;
    @Inject
    @PicassoDefault
    Picasso picasso;

    private Scene scene;

    private ImageView ivAvatar;
    private TextView tvUsername;
    private TextView tvCaption;
    private TextView tvLikes;
    private View fabLike;
    private ImageView ivFabLikeIcon;

    /**
     * Bound to the looper of the thread that creates the fragment, so posted reveals run on that
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * The pending reveal, kept so a newer call can cancel it; null once it has run.
     */
    private Runnable revealFabRunnable;
    private Subscription sceneEventSubscription;

    /**
     * Keeps the shown scene in step with updates made elsewhere, such as a like from the menu.
     */
    private final DefaultSubscriber<SceneEvent> sceneEventSubscriber = new DefaultSubscriber<SceneEvent>() {
        @Override
        public void onNext(SceneEvent sceneEvent) {
            // Ignores every kind other than "update", events for other scenes, and events that
            // arrive before a scene is set.
            if (sceneEvent.getKind().equals("update") && scene != null
                    && sceneEvent.getId().equals(scene.getId())) {
                scene = sceneEvent.getScene();
                configureViews();
            }
        }
    };

    public static SceneViewFragment newInstance(Scene scene) {
        SceneViewFragment fragment = new SceneViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects the arguments that newInstance sets.
        scene = (Scene) getArguments().getSerializable("com.taldarex.seene.android.core.extra.SCENE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_view, container, false);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvUsername = (TextView) view.findViewById(R.id.tv_username);
        tvCaption = (TextView) view.findViewById(R.id.tv_caption);
        tvLikes = (TextView) view.findViewById(R.id.tv_likes);
        fabLike = view.findViewById(R.id.fab_like);
        ivFabLikeIcon = (ImageView) view.findViewById(R.id.iv_fab_like_icon);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the model view itself. The model
        // sleeps until this page is the visible one.
        if (getChildFragmentManager().findFragmentByTag(ModelViewFragment.TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fr_oemodel_container, ModelViewFragment.newInstance(scene, !getUserVisibleHint()),
                            ModelViewFragment.TAG)
                    .commit();
        }

        View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the author do nothing for scenes that have no user.
                if (scene.getUser() != null) {
                    startActivity(UserViewActivity.createIntent(getActivity(), scene.getUser()));
                }
            }
        };
        ivAvatar.setOnClickListener(userClickListener);
        tvUsername.setOnClickListener(userClickListener);

        view.findViewById(R.id.ib_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May be null when SceneActions has no usable activity; in that case no menu is
                // shown.
                PopupMenu popupMenu = sceneActions.buildPopupMenu(scene, v);
                if (popupMenu != null) {
                    popupMenu.show();
                }
            }
        });
        fabLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current scene's liked flag decides whether this likes or unlikes.
                sceneActions.toggleLike(scene);
            }
        });

        // Hidden until the pager reveals it.
        fabLike.setScaleX(0f);
        // Views are bound last, after every listener is in place.
        fabLike.setScaleY(0f);
        configureViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription exists only while the page is resumed, so onPause must stay paired with
        // this call.
        sceneEventSubscription = eventBus.subscribe(EventQueue.SCENES, sceneEventSubscriber);
    }

    @Override
    public void onPause() {
        sceneEventSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops pending reveals so they do not animate views that are being torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager may call this before the fragment is added, which is why the child lookup
        // below is guarded by isAdded. Losing visibility does not hide the like button; only
        // becoming visible schedules a reveal.
        super.setUserVisibleHint(isVisibleToUser);
        // The page the pager settles on shows its like button.
        if (isVisibleToUser) {
            // If the views do not exist yet, the delayed reveal still runs, and
            // revealSceneLikedFab then returns without animating.
            revealSceneLikeFabDeferred(true);
        }
        // The model view of a page that is not shown sleeps.
        if (isAdded()) {
            Fragment modelViewFragment = getChildFragmentManager().findFragmentByTag(ModelViewFragment.TAG);
            if (modelViewFragment != null) {
                modelViewFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    private void configureViews() {
        // A null tvUsername means onCreateView has not run yet, for example when an event arrives
        // early.
        if (!isUsable() || tvUsername == null) {
            return;
        }
        if (scene.getUser() != null) {
            tvUsername.setText(scene.getUser().getUsername());
            PicassoUtils.loadAvatar(scene.getUser(), R.dimen.avatar_small, getActivity(), picasso)
                    .into(ivAvatar);
            UIUtils.setGone(tvUsername, false);
            UIUtils.setGone(ivAvatar, false);
        } else {
            UIUtils.setGone(tvUsername, true);
            UIUtils.setGone(ivAvatar, true);
        }

        if (!TextUtils.isEmpty(scene.getCaption())) {
            tvCaption.setText(scene.getCaption());
            UIUtils.setGone(tvCaption, false);
        } else {
            UIUtils.setGone(tvCaption, true);
        }

        // A null or zero like count hides the label.
        if (scene.getLikesCount() != null && scene.getLikesCount() > 0) {
            // The quantity picks the plural form, and the count fills it; a count of 3 uses the
            // form for 3 with 3 inserted.
            tvLikes.setText(getResources().getQuantityString(R.plurals.likes,
                    scene.getLikesCount(), scene.getLikesCount()));
            UIUtils.setGone(tvLikes, false);
        } else {
            UIUtils.setGone(tvLikes, true);
        }

        // As in the menu, a null flag counts as not liked.
        boolean liked = scene.isLiked() != null && scene.isLiked();
        ivFabLikeIcon.setImageResource(liked ? R.drawable.ic_favorite_white_24dp
                : R.drawable.ic_favorite_outline_white_24dp);
        // The description names the action a tap will take, not the current state.
        fabLike.setContentDescription(getString(liked ? R.string.action_unlike : R.string.action_like));
    }

    /**
     * Reveals or hides the like button after a short delay; a later call replaces a pending one.
     */
    public void revealSceneLikeFabDeferred(final boolean reveal) {
        if (revealFabRunnable != null) {
            handler.removeCallbacks(revealFabRunnable);
        }
        // Storing the runnable while posting it lets a later call cancel it. For calls at 0 ms and
        // 100 ms, only the second one runs, at 400 ms.
        handler.postDelayed(revealFabRunnable = new Runnable() {
            @Override
            public void run() {
                revealFabRunnable = null;
                revealSceneLikedFab(reveal);
            }
        }, DELAY_REVEAL_FAB);
    }

    /**
     * Reveals or hides the like button at once. Only scenes that are online can be liked.
     */
    public void revealSceneLikedFab(boolean reveal) {
        if (!isUsable() || fabLike == null) {
            return;
        }
        // An offline scene gets scale 0 even when reveal is true, so its button stays hidden.
        float scale = reveal && ScenePrivacyMode.isOnline(scene) ? 1f : 0f;
        // The animator starts by itself, with no explicit start call needed.
        fabLike.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_REVEAL_FAB)
                .setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void onTouch(float x, float y, int action) {
    }

    @Override
    public void onDoubleTap() {
        // A double tap only likes; it never takes a like back.
        if (ScenePrivacyMode.isOnline(scene) && (scene.isLiked() == null || !scene.isLiked())) {
            // The scene is online and not liked here, so toggleLike sends a like.
            sceneActions.toggleLike(scene);
        }
    }

    @Override
    public void onTripleTap() {
    }
}
