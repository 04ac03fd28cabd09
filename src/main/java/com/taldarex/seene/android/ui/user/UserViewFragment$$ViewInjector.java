/*
 * Binds the user profile layout's views to the fragment's fields, wires their click listeners, and
 * clears the fields again. inject looks up each id inside source through the ButterKnife Finder
 * and casts the view to the field's type before assigning it to target. For clickable views it
 * also attaches an anonymous listener that forwards the click to a method on target. reset nulls
 * the same fields. inject has to run on an already inflated view tree, because every lookup except
 * header_shadow is required.
 */
package com.taldarex.seene.android.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class UserViewFragment$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it, and each listener keeps a reference
   * to the fragment for as long as its view holds the listener. The text passed with each required
   * lookup names the field and method involved, for use in the error findRequiredView raises when
   * that id is absent from source.
   */
  public static void inject(ButterKnife.Finder finder, final com.taldarex.seene.android.ui.user.UserViewFragment target, Object source) {
    View view;
    // The avatar, full name and username all forward to the same onUserClicked and pass the
    // clicked view along, so the fragment can branch on the view's id.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onUserClicked'");
    // The cast fails with a ClassCastException if the layout declares a different widget type
    // under this id.
    target.ivAvatar = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onUserClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_fullname, "field 'tvFullname' and method 'onUserClicked'");
    target.tvFullname = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onUserClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername' and method 'onUserClicked'");
    target.tvUsername = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onUserClicked(p0);
        }
      });
    // Views that have only a field and no method get no listener.
    view = finder.findRequiredView(source, R.id.tv_web, "field 'tvWeb'");
    target.tvWeb = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_bio, "field 'tvBio'");
    target.tvBio = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_followers_count, "field 'tvFollowersCount'");
    target.tvFollowersCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_followers, "field 'tvFollowers'");
    target.tvFollowers = (android.widget.TextView) view;
    // Dividers and plain containers are typed as View in the fragment, so they are assigned
    // without a cast.
    view = finder.findRequiredView(source, R.id.followers_divider, "field 'followersDivider'");
    target.followersDivider = view;
    // The followers, following and scenes count containers call handlers that take no argument, so
    // their listeners drop the clicked view p0.
    view = finder.findRequiredView(source, R.id.rl_followers_count, "field 'rlFollowersCount' and method 'onFollowersClicked'");
    target.rlFollowersCount = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onFollowersClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_following_count, "field 'tvFollowingCount'");
    target.tvFollowingCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.rl_following_count, "field 'rlFollowingCount' and method 'onFollowingClicked'");
    target.rlFollowingCount = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onFollowingClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_following, "field 'tvFollowing'");
    target.tvFollowing = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.following_divider, "field 'followingDivider'");
    target.followingDivider = view;
    view = finder.findRequiredView(source, R.id.tv_scenes, "field 'tvScenes'");
    target.tvScenes = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_scenes_count, "field 'tvScenesCount'");
    target.tvScenesCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.rl_scenes_count, "field 'rlScenesCount' and method 'onScenesClicked'");
    target.rlScenesCount = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onScenesClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_profile_counts, "field 'llProfileCounts'");
    target.llProfileCounts = (android.widget.LinearLayout) view;
    // The follow button is a custom CheckableFrameLayout, and its handler receives the clicked
    // view.
    view = finder.findRequiredView(source, R.id.fab_follow_user, "field 'followUserFab'");
    target.followUserFab = (com.taldarex.seene.android.ui.widget.CheckableFrameLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onFollowUserFabClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bio_divider, "field 'bioDivider'");
    target.bioDivider = view;
    view = finder.findRequiredView(source, R.id.tv_scenes_head, "field 'tvScenesHead'");
    target.tvScenesHead = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_scenes_more, "field 'tvScenesMore'");
    target.tvScenesMore = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_likes_head, "field 'tvLikesHead'");
    target.tvLikesHead = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_likes_more, "field 'tvLikesMore'");
    target.tvLikesMore = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.osv_child, "field 'observableScrollViewChild'");
    target.observableScrollViewChild = view;
    view = finder.findRequiredView(source, R.id.container_scene, "field 'coverSceneContainer'");
    target.coverSceneContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.container_user_details, "field 'userDetailsContainer'");
    target.userDetailsContainer = view;
    view = finder.findRequiredView(source, R.id.header_user, "field 'headerUserBox'");
    target.headerUserBox = view;
    view = finder.findRequiredView(source, R.id.header_user_contents, "field 'headerUserContentsBox'");
    target.headerUserContentsBox = view;
    view = finder.findRequiredView(source, R.id.header_background, "field 'headerUserBackgroundBox'");
    target.headerUserBackgroundBox = view;
    // header_shadow is looked up with findOptionalView, so headerShadow may end up null in a
    // layout without that id; the fragment checks it for null before each use.
    view = finder.findOptionalView(source, R.id.header_shadow);
    target.headerShadow = view;
    // This header container gets only a listener and no field; it calls the same onScenesClicked
    // as rl_scenes_count, so both lead to the same screen.
    view = finder.findRequiredView(source, R.id.container_scenes_head, "method 'onScenesClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onScenesClicked();
        }
      });
    // The likes header container likewise has no field and only forwards clicks to onLikesClicked.
    view = finder.findRequiredView(source, R.id.container_likes_head, "method 'onLikesClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onLikesClicked();
        }
      });
  }

  /**
   * Sets to null every one of the 30 fields that inject assigns, which releases the fragment's
   * references to the views. The click listeners stay attached to the views themselves, and the
   * two header containers, which have no fields, are not touched.
   */
  public static void reset(com.taldarex.seene.android.ui.user.UserViewFragment target) {
    target.ivAvatar = null;
    target.tvFullname = null;
    target.tvUsername = null;
    target.tvWeb = null;
    target.tvBio = null;
    target.tvFollowersCount = null;
    target.tvFollowers = null;
    target.followersDivider = null;
    target.rlFollowersCount = null;
    target.tvFollowingCount = null;
    target.rlFollowingCount = null;
    target.tvFollowing = null;
    target.followingDivider = null;
    target.tvScenes = null;
    target.tvScenesCount = null;
    target.rlScenesCount = null;
    target.llProfileCounts = null;
    target.followUserFab = null;
    target.bioDivider = null;
    target.tvScenesHead = null;
    target.tvScenesMore = null;
    target.tvLikesHead = null;
    target.tvLikesMore = null;
    target.observableScrollViewChild = null;
    target.coverSceneContainer = null;
    target.userDetailsContainer = null;
    target.headerUserBox = null;
    target.headerUserContentsBox = null;
    target.headerUserBackgroundBox = null;
    target.headerShadow = null;
  }
}
