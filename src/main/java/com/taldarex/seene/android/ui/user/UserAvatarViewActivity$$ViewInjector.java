/*
 * Binds the avatar ImageView of UserAvatarViewActivity to its field, and later unbinds it, for
 * ButterKnife.
 */
package com.taldarex.seene.android.ui.user;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

// Generated code from Butter Knife. Do not modify!
public class UserAvatarViewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserAvatarViewActivity target, Object source) {
    View view;
    // findRequiredView fails when iv_avatar is missing from the layout; the field description is
    // used only in that error message.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = (ImageView) view;
  }

  public static void reset(UserAvatarViewActivity target) {
    // Dropping the reference lets the view be released along with the layout.
    target.ivAvatar = null;
  }
}
