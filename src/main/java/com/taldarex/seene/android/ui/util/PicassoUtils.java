/*
 * Builds Picasso requests for avatar and thumbnail images. A non-empty URL is rewritten by
 * TransformUrlBuilder for the requested dimension before loading. A null or empty URL loads a
 * local default instead. Avatars get a circular crop with a border and use the default avatar as
 * placeholder and error image, while thumbnails use the divider color.
 */
package com.taldarex.seene.android.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.util.TransformUrlBuilder;
import com.taldarex.seene.api.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class PicassoUtils {

    private PicassoUtils() {
    }

    public static RequestCreator loadAvatar(User user, int dimen, Context context, Picasso picasso) {
        // Dereferences user, so a null user throws here rather than falling back to the default
        // avatar.
        return loadAvatar(user.getAvatarUrl(), dimen, context, picasso);
    }

    public static RequestCreator loadAvatar(String url, int dimen, Context context, Picasso picasso) {
        Resources res = context.getResources();
        // The border width and color come from resources and are applied by the circle crop below.
        int borderRadius = res.getDimensionPixelSize(R.dimen.avatar_border_radius);
        int borderColor = res.getColor(R.color.divider);
        RequestCreator request;
        if (!TextUtils.isEmpty(url)) {
            TransformUrlBuilder builder = new TransformUrlBuilder(url).with(context).setDim(dimen);
            String builtUrl = builder.build();
            request = picasso.load(builtUrl);
        } else {
            // Avatar default
            request = picasso.load(R.drawable.avatar_default);
        }

        // The crop is applied to the default avatar as well, so the fallback looks the same as a
        // loaded avatar.
        request.transform(new CropCircleTransformation(borderRadius, borderColor))
                .error(R.drawable.avatar_default)
                .placeholder(R.drawable.avatar_default);
        return request;
    }

    public static RequestCreator loadThumb(String url, int dimen, Context context, Picasso picasso) {
        RequestCreator request;
        if (!TextUtils.isEmpty(url)) {
            String builtUrl;
            // A dimen of -1 loads the URL unchanged, with no size transform.
            if (dimen != -1) {
                TransformUrlBuilder builder = new TransformUrlBuilder(url).with(context).setDim(dimen);
                builtUrl = builder.build();
            } else {
                builtUrl = url;
            }
            // fit() and centerCrop() are added only for remote images, not for the divider-color
            // default.
            request = picasso.load(builtUrl).fit().centerCrop();
        } else {
            // Thumb default
            request = picasso.load(R.color.divider);
        }

        // Placeholder and error show the same divider color as the empty-URL case.
        request.error(R.color.divider)
                .placeholder(R.color.divider);
        return request;
    }
}
