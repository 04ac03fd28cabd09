/*
 * Shows one user's avatar image. The user arrives as a serialized intent extra, and the activity
 * finishes at once if that extra is missing. The image is loaded with Picasso and scaled to fit
 * inside the view, or a default drawable is shown when the user has no avatar URL. The toolbar's
 * navigation icon acts as back.
 */
package com.taldarex.seene.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.api.User;
import com.squareup.picasso.Picasso;

public class UserAvatarViewActivity extends SeeneActivity {

    /**
     * The intent carries the user that onCreate reads back from the USER extra.
     */
    public static Intent createIntent(User user) {
        return new Intents.Builder("user.avatar.VIEW").user(user).toIntent();
    }

    @InjectView(R.id.iv_avatar) ImageView ivAvatar;
    @Inject @PicassoDefault Picasso picasso;

    private User user;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar);
        // An empty title keeps the toolbar free of text above the image.
        setTitle("");
        // Binding has to come after setContentView so that iv_avatar can be found in the inflated
        // layout.
        ButterKnife.inject(this);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up_white_32dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Navigation returns to whichever screen opened this one, the same as pressing
                // back.
                onBackPressed();
            }
        });

        user = (User) getSerializableExtra("com.taldarex.seene.android.core.extra.USER");
        if (user != null) {
            showAvatarImage(user);
        } else {
            // Without a user there is nothing to show, so the activity closes instead of showing
            // an empty view.
            finish();
        }
    }

    private void showAvatarImage(User user) {
        String avatarUrl = user.getAvatarUrl();
        // TextUtils.isEmpty treats both null and an empty string as no avatar.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // fit waits until the view is measured and resizes to its bounds; centerInside keeps
            // the whole image visible at its own aspect ratio.
            picasso.load(avatarUrl)
                    .fit()
                    .centerInside()
                    .into(ivAvatar);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar_default);
        }
    }
}
