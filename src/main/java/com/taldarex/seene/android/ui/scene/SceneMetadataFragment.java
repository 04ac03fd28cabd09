/*
 * Shows a scene's metadata header (caption, author, capture time, menu, share, link and like
 * controls, plus a child likes strip) above a paged list of the scene's comments, and lets the
 * user create, report and delete comments. The scene is read at attach time and swapped for a
 * newer copy whenever an "update" event for the same scene id arrives on the scenes queue while
 * the fragment is resumed. Each swap rebinds the header and refreshes the likes child. Comments
 * are fetched through the pager only when the scene's privacy mode is online. The header is
 * inflated in onViewCreated, so rebinding is a no-op before then.
 */
package com.taldarex.seene.android.ui.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.inject.Inject;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.comment.CreateSceneCommentTask;
import com.taldarex.seene.android.core.comment.DeleteSceneCommentTask;
import com.taldarex.seene.android.core.comment.ReportSceneCommentTask;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.core.scene.SceneUtils;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.SceneEvent;
import com.taldarex.seene.android.events.UserActionEvent;
import com.taldarex.seene.android.persistence.CommentStore;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.ui.comment.PagedCommentsListFragment;
import com.taldarex.seene.android.ui.user.UserViewActivity;
import com.taldarex.seene.android.ui.util.ItemsFragment;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.SpanUtils;
import com.taldarex.seene.android.util.TimeUtils;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Scene;

import java.io.IOException;
import java.util.List;

import rx.Subscription;

public class SceneMetadataFragment extends PagedCommentsListFragment {
    public static final String TAG = "SceneMetadataFragment";

    /**
     * Stores the scene under the SCENE extra key, the same key onAttach reads back, so the two
     * strings must stay identical.
     */
    public static SceneMetadataFragment newInstance(Scene scene) {
        SceneMetadataFragment fragment = new SceneMetadataFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject CommentStore commentStore;
    @Inject SceneActions sceneActions;

    private Scene scene;
    private View metadataView;
    private SceneLikesThumbListFragment likesFragment;
    private Subscription sceneEventSubscription;
    /**
     * A single instance is held in a field so every onResume subscribes the same subscriber.
     * Events of any other kind, or for another scene id, are ignored.
     */
    private final DefaultSubscriber<SceneEvent> sceneEventSubscriber = new DefaultSubscriber<SceneEvent>() {
        @Override
        public void onNext(SceneEvent event) {
            if (event.getKind().equals("update") && event.getId().equals(scene.getId())) {
                scene = event.getScene();
                configureMetadataView();
                if (likesFragment != null) {
                    likesFragment.refresh();
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        // Arguments take priority. The host's extra is only consulted when there are no arguments
        // or they carry no scene. This runs before onViewCreated, so scene is set by the time the
        // header is built.
        if (args != null && args.getSerializable("com.taldarex.seene.android.core.extra.SCENE") != null) {
            scene = (Scene) args.getSerializable("com.taldarex.seene.android.core.extra.SCENE");
        } else {
            scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment listens only between onResume and onPause, and the matching unsubscribe
        // happens in onPause.
        sceneEventSubscription = eventBus.subscribe(EventQueue.SCENES, sceneEventSubscriber);
    }

    @Override
    public void onPause() {
        // Unsubscribes before super.onPause so no scene update is handled once pausing starts.
        sceneEventSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    protected ResourcePager<Comment> createPager() {
        return commentStore.pageSceneComments(scene);
    }

    @Override
    public Loader<List<Comment>> onCreateLoader(int id, final Bundle args) {
        // A null loader bundle, or one without the flag, means a normal load without resetting the
        // pager.
        final boolean forceRefresh = args != null
                && args.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH");
        return new AccountScopedSupportThrowableLoader<List<Comment>>(getActivity(), getItems()) {
            @Override
            public List<Comment> loadData() throws IOException {
                // For a scene that is not online the pager is never reset or advanced, so the
                // loader just returns the resources the pager already holds.
                if (ScenePrivacyMode.isOnline(scene)) {
                    if (forceRefresh) {
                        pager.reset();
                    }
                    pager.next();
                }
                return pager.getResources();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.list_no_comments_empty);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated without a parent because the view becomes a list header rather than being
        // attached directly, which is why the InflateParams lint check is suppressed.
        metadataView = getLayoutInflater(savedInstanceState).inflate(R.layout.include_scene_metadata, null);
        metadataView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // A new likes fragment replaces whatever occupies the header's container each time
                // the header is attached, so likesFragment points at the latest instance. It stays
                // null until the first attach, which is why the event handler and forceRefresh
                // check it.
                likesFragment = SceneLikesThumbListFragment.newInstance(scene);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fl_scene_likes, likesFragment, "SceneLikesThumbListFragment")
                        .commit();
            }
        });
        // Binds the header before it is added, so it shows the current scene on first display.
        configureMetadataView();

        getListAdapter().addHeader(metadataView);

        // The comment input box is offered only for online scenes.
        showCommentInputBox(ScenePrivacyMode.isOnline(scene));
    }

    /**
     * Rebinds every header widget from the current scene field. The click listeners read that
     * field when tapped, so after an update they act on the newest scene. The guard makes calls
     * made before the header exists, or while the fragment is not usable, do nothing.
     */
    private void configureMetadataView() {
        if (isUsable() && metadataView != null) {
            TextView tvCaption = (TextView) metadataView.findViewById(R.id.tv_caption);
            if (!TextUtils.isEmpty(scene.getCaption())) {
                SpannableString caption = new SpannableString(scene.getCaption());
                // Linkify first adds the standard web, email, phone and map spans, and
                // SpanUtils.addLinks then works on the already linked text.
                Linkify.addLinks(caption, Linkify.ALL);

                tvCaption.setText(SpanUtils.addLinks(getActivity(), caption, this, scene));
                // Without LinkMovementMethod the link spans would be drawn but could not be
                // tapped.
                tvCaption.setMovementMethod(LinkMovementMethod.getInstance());
                UIUtils.setGone(tvCaption, false);
            } else {
                UIUtils.setGone(tvCaption, true);
            }

            TextView tvUsername = (TextView) metadataView.findViewById(R.id.tv_username);
            ImageView ivPerson = (ImageView) metadataView.findViewById(R.id.iv_person);
            // Without a user, both the name and the person icon are hidden. With a user, only the
            // name is made visible here.
            if (scene.getUser() != null) {
                tvUsername.setText(scene.getUser().getUsername());
                UIUtils.setGone(tvUsername, false);
                tvUsername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(UserViewActivity.createIntent(getActivity(), scene.getUser()));
                    }
                });
            } else {
                UIUtils.setGone(tvUsername, true);
                UIUtils.setGone(ivPerson, true);
            }

            TextView tvCapturedAt = (TextView) metadataView.findViewById(R.id.tv_captured_at);
            if (scene.getCapturedAt() != null) {
                tvCapturedAt.setText(TimeUtils.getRelativeTime(scene.getCapturedAt()));
                UIUtils.setGone(tvCapturedAt, false);
            } else {
                UIUtils.setGone(tvCapturedAt, true);
            }

            ImageView ivSceneMore = (ImageView) metadataView.findViewById(R.id.iv_scene_more);
            ivSceneMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buildPopupMenu may return null, in which case the tap does nothing.
                    PopupMenu popupMenu = sceneActions.buildPopupMenu(scene, v);
                    if (popupMenu != null) {
                        popupMenu.show();
                    }
                }
            });

            ImageView ivShare = (ImageView) metadataView.findViewById(R.id.iv_share);
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SceneSharer.shareAsync(getActivity(), scene);
                }
            });

            ImageView ivLink = (ImageView) metadataView.findViewById(R.id.iv_link);
            // The link button is wired and shown only for scenes SceneUtils reports as sharable.
            // createUrlIntent returns null when there is no short URL, and the tap then does
            // nothing.
            if (SceneUtils.isSharable(scene)) {
                ivLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SceneSharer.createUrlIntent(scene);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
                UIUtils.setGone(ivLink, false);
            } else {
                UIUtils.setGone(ivLink, true);
            }

            ImageView ivLike = (ImageView) metadataView.findViewById(R.id.iv_like);
            // Enlarges the like icon's touch target by 16, in whatever unit UIUtils applies,
            // without changing its drawn size.
            UIUtils.increaseHitRectBy(16, ivLike);
            ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sceneActions.toggleLike(scene);
                }
            });
            // isLiked is a Boolean that may be null. The null check comes first so a null is
            // treated as not liked instead of failing on unboxing.
            if (scene.isLiked() != null && scene.isLiked()) {
                ivLike.setColorFilter(getResources().getColor(R.color.theme_accent_1));
            } else {
                ivLike.setColorFilter(null);
            }
        }
    }

    @Override
    public void forceRefresh() {
        // Offline and invalid scenes have nothing to fetch, so the listener is simply told that
        // refreshing has stopped. Any other mode refreshes the comments and, once it exists, the
        // likes child.
        ScenePrivacyMode privacyMode = ScenePrivacyMode.from(scene);
        if (privacyMode == ScenePrivacyMode.OFFLINE || privacyMode == ScenePrivacyMode.INVALID) {
            if (onRefreshingStateListener != null) {
                onRefreshingStateListener.onRefreshingStateChanged(false);
            }
        } else {
            super.forceRefresh();
            if (likesFragment != null) {
                likesFragment.forceRefresh();
            }
        }
    }

    @Override
    protected void createComment(String commentText) {
        SingleTypeAdapter<Comment> adapter = getListAdapter().getWrappedAdapter();
        // The comment at list position 0 is passed as afterComment, or null when the list is
        // empty.
        Comment afterComment = (adapter.getCount() == 0) ? null : adapter.getItem(0);
        Comment comment = new Comment().setBody(commentText);

        CreateSceneCommentTask task = new CreateSceneCommentTask(getActivity(), scene, comment, afterComment) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The input stays disabled while the request runs. Both onSuccess and onException
                // re-enable it, so it is not left disabled once the task finishes.
                disableComment(true);
            }

            @Override
            protected void onSuccess(List<Comment> comments) throws Exception {
                super.onSuccess(comments);
                refresh();
                // Position 0 holds the metadata header, so position 1 is the first comment.
                getListView().smoothScrollToPosition(1);
                disableComment(false);
                clearComment();
                // Publishes a tracking event tagged with the host context's simple class name and
                // the scene id.
                getEventBus().publish(EventQueue.TRACKING, UserActionEvent
                        .fromComment(getContext().getClass().getSimpleName(), scene.getId()));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                disableComment(false);
                ToastUtils.show(getActivity(), e, R.string.error_comment_create);
            }
        };
        task.execute();
    }

    @Override
    protected void reportComment(Comment comment) {
        // Reporting does not change the list, so the only feedback is a toast.
        ReportSceneCommentTask task = new ReportSceneCommentTask(getActivity(), comment, scene) {
            @Override
            protected void onSuccess(Comment comment) throws Exception {
                super.onSuccess(comment);
                ToastUtils.show(getActivity(), R.string.success_comment_report);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show(getActivity(), e, R.string.error_comment_report);
            }
        };
        task.execute();
    }

    @Override
    protected void deleteComment(Comment comment) {
        // On success the list is reloaded so the deleted comment disappears.
        DeleteSceneCommentTask task = new DeleteSceneCommentTask(getActivity(), comment, scene) {
            @Override
            protected void onSuccess(List<Comment> comments) throws Exception {
                super.onSuccess(comments);
                refresh();
                ToastUtils.show(getActivity(), R.string.success_comment_delete);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show(getActivity(), e, R.string.error_comment_delete);
            }
        };
        task.execute();
    }

    /**
     * Reworks the base show and hide logic so that, when comments are shown, the items view stays
     * visible even if it is empty, alongside the empty view. Asking for the state already in
     * effect only re-evaluates the empty view when showing, and does nothing when hiding. An
     * actual change swaps the items view and the progress bar, fading in whichever one appears.
     */
    @Override
    public ItemsFragment<Comment> showItemsView(boolean show, boolean animate) {
        if (isUsable()) {
            if (show == areItemsShown()) {
                if (show) {
                    if (getItems().isEmpty()) {
                        show(getEmptyView());
                    } else {
                        hide(getEmptyView());
                    }
                    show(getItemsView());
                }
            } else {
                setItemsShown(show);
                if (show) {
                    if (getItems().isEmpty()) {
                        show(getEmptyView());
                    } else {
                        hide(getEmptyView());
                    }
                    fadeIn(getItemsView(), animate);
                    show(getItemsView());
                    hide(getProgressBar());
                } else {
                    hide(getItemsView());
                    hide(getEmptyView());
                    fadeIn(getProgressBar(), animate);
                    show(getProgressBar());
                }
            }
        }
        return this;
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_comments_loading;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        // Every load failure maps to the same message, whatever the exception.
        return R.string.error_comments_load;
    }
}
