/*
 * Shows scene metadata (avatar, username and caption) duplicated into two side-by-side eye views
 * for Cardboard. Each eye is shifted by a left margin equal to its offset fraction times this
 * view's width. Every setter writes the same value into both eyes. As a Picasso Target, the
 * placeholder, the loaded bitmap or the error drawable each become the avatar. show posts to a
 * handler and drops any pending request. showInternal slides both eyes down while fading them out,
 * or back up while fading them in.
 */
package com.taldarex.seene.android.ui.cardboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.util.CardboardUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class CardboardOverlaySceneMetaView extends LinearLayout implements Target {

    private static final String PROPERTY_ALPHA = "alpha";
    private static final String PROPERTY_TRANSLATION_Y = "translationY";

    private static final Interpolator INTERPOLATOR_UP = new DecelerateInterpolator();
    private static final Interpolator INTERPOLATOR_DOWN = new AccelerateInterpolator();

    /**
     * Bound to the constructing thread's looper; show requests run there.
     */
    private final Handler handler = new Handler();

    private final CardboardOverlayEyeView leftView;
    private final CardboardOverlayEyeView rightView;

    private AnimatorSet showAnim;
    private Runnable showRunnable;

    public CardboardOverlaySceneMetaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.cardboard_scene_meta_background);

        // A fraction of width. Margins computed here use getWidth(), which is still 0 during
        // construction, so both start at 0.
        final float viewOffset = CardboardUtils.calculateViewOffsetX(context);

        leftView = new CardboardOverlayEyeView(context, attrs);
        leftView.setLayoutParams(getEyeViewLayoutParams(viewOffset));
        leftView.setId(UIUtils.generateViewId());
        addView(leftView);

        rightView = new CardboardOverlayEyeView(context, attrs);
        rightView.setLayoutParams(getEyeViewLayoutParams(-viewOffset));
        rightView.setId(UIUtils.generateViewId());
        addView(rightView);

        // The width is only known after the first layout; recompute the eye offsets once then.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Removed first so this runs only once. The setLayoutParams calls below request
                // another layout, which would otherwise fire this listener again.
                removeOnLayoutChangeListener(this);
                leftView.setLayoutParams(getEyeViewLayoutParams(viewOffset));
                rightView.setLayoutParams(getEyeViewLayoutParams(-viewOffset));
            }
        });

        setVisibility(VISIBLE);
    }

    private LayoutParams getEyeViewLayoutParams(float offset) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1f);
        // The margin is the offset times the current width. For example, width 1200 and offset
        // 0.03 give 36 px for the left eye and -36 px for the right.
        params.setMargins((int) (getWidth() * offset), 0, 0, 0);
        return params;
    }

    public void showInternal(final boolean show) {
        if (showAnim != null && showAnim.isRunning()) {
            showAnim.cancel();
        }

        int height = leftView.getHeight();
        // Hiding moves each eye down by 1.5 times its height: a 200 px eye ends 300 px lower.
        // Before the first layout the height is 0, so hiding then only fades.
        final float toTranslationY = show ? 0 : height + (height * 0.5f);
        final float toAlpha = show ? 1 : 0;

        ValueAnimator fadeAnimLeft = ObjectAnimator.ofFloat(leftView, PROPERTY_ALPHA,
                leftView.getAlpha(), toAlpha);
        ValueAnimator fadeAnimRight = ObjectAnimator.ofFloat(rightView, PROPERTY_ALPHA,
                rightView.getAlpha(), toAlpha);

        ValueAnimator translationYAnimLeft = ObjectAnimator.ofFloat(leftView, PROPERTY_TRANSLATION_Y,
                leftView.getTranslationY(), toTranslationY);
        ValueAnimator translationYAnimRight = ObjectAnimator.ofFloat(rightView, PROPERTY_TRANSLATION_Y,
                rightView.getTranslationY(), toTranslationY);

        leftView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        showAnim = new AnimatorSet();
        showAnim.playTogether(fadeAnimLeft, fadeAnimRight, translationYAnimLeft, translationYAnimRight);
        showAnim.setDuration(350);
        // The interpolator on the set applies to every child: decelerate when rising into view,
        // accelerate when dropping out.
        showAnim.setInterpolator(show ? INTERPOLATOR_UP : INTERPOLATOR_DOWN);
        showAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                leftView.setLayerType(View.LAYER_TYPE_NONE, null);
                rightView.setLayerType(View.LAYER_TYPE_NONE, null);
                showAnim = null;
            }
        });
        showAnim.start();
    }

    /**
     * Coalesces calls: a request still waiting in the handler is replaced by the newest one.
     */
    public void show(final boolean show) {
        if (showRunnable != null) {
            handler.removeCallbacks(showRunnable);
        }
        handler.post(showRunnable = new Runnable() {
            @Override
            public void run() {
                showInternal(show);
                showRunnable = null;
            }
        });
    }

    public void setUsername(String username) {
        leftView.setUsername(username);
        rightView.setUsername(username);
    }

    public void setCaption(String caption) {
        leftView.setCaption(caption);
        rightView.setCaption(caption);
    }

    public void setAvatar(Bitmap bitmap) {
        leftView.setAvatar(bitmap);
        rightView.setAvatar(bitmap);
    }

    public void setAvatar(Drawable drawable) {
        leftView.setAvatar(drawable);
        rightView.setAvatar(drawable);
    }

    public void setAvatar(int resId) {
        leftView.setAvatar(resId);
        rightView.setAvatar(resId);
    }

    /**
     * Called by Picasso with the decoded avatar, which is then copied into both eyes.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        setAvatar(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setAvatar(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Shows Picasso's placeholder while loading; a null placeholder hides the avatar until a
        // result arrives.
        setAvatar(placeHolderDrawable);
    }

    private class CardboardOverlayEyeView extends RelativeLayout {

        private ImageView avatarView;
        private TextView usernameView;
        private TextView captionView;

        public CardboardOverlayEyeView(Context context, AttributeSet attrs) {
            super(context, attrs);

            init(context);
        }

        private void init(Context context) {
            // Inflates the shared layout directly into this RelativeLayout, so the views found
            // below are its children.
            inflate(context, R.layout.include_cardboard_scene_meta, this);

            int padding = getResources().getDimensionPixelSize(R.dimen.content_padding_normal);
            setPadding(0, padding, 0, padding);

            avatarView = (ImageView) findViewById(R.id.iv_avatar);
            usernameView = (TextView) findViewById(R.id.tv_username);
            captionView = (TextView) findViewById(R.id.tv_caption);

            // Adds a 3-pixel dark-gray shadow with no offset behind the text.
            usernameView.setShadowLayer(3, 0, 0, Color.DKGRAY);
            captionView.setShadowLayer(3, 0, 0, Color.DKGRAY);
        }

        public void setUsername(String username) {
            usernameView.setText(username);
            // A null or empty value hides the view entirely instead of leaving a blank line.
            UIUtils.setGone(usernameView, TextUtils.isEmpty(username));
        }

        public void setCaption(String caption) {
            captionView.setText(caption);
            UIUtils.setGone(captionView, TextUtils.isEmpty(caption));
        }

        public void setAvatar(Bitmap bitmap) {
            avatarView.setImageBitmap(bitmap);
            UIUtils.setGone(avatarView, bitmap == null);

        }

        public void setAvatar(Drawable drawable) {
            avatarView.setImageDrawable(drawable);
            UIUtils.setGone(avatarView, drawable == null);
        }

        public void setAvatar(int resId) {
            avatarView.setImageResource(resId);
            // -1 is treated as "no avatar" and hides the view, but it is still passed to
            // setImageResource first.
            UIUtils.setGone(avatarView, resId == -1);
        }
    }
}
