package com.taldarex.seene.android.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.widget.ObservableScrollView;

/**
 * View helpers shared by the screens.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The color with its alpha multiplied by the factor.
     */
    public static int adjustAlpha(int color, float factor) {
        // Example: alpha 255 with a factor of 0.5 gives 127.5, which rounds to 128. Factors from 0
        // to 1 keep alpha within 0..255.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Fades the view's background from its current color (transparent when it has none) to the
     * given one.
     */
    public static void animateBackgroundColor(final View view, int color, long duration) {
        Drawable background = view.getBackground();
        // Only a plain color background has a color to start from. Any other drawable starts the
        // fade from transparent.
        int from = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, color);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The evaluator yields a boxed ARGB int for each frame.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Height of the action bar in the context's theme (the support library's attribute, else the
     * platform's), in pixels; 0 when the theme sets none.
     */
    public static int calculateActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        // The support library's attribute is tried first, and the platform's covers themes that
        // lack it.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)
                || context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // Converts the dimension to pixels for the current display density.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * True when the scroll view shows the bottom of its content.
     */
    public static boolean didScrollToBottom(ObservableScrollView scrollView) {
        if (scrollView.getChildCount() == 0) {
            // With no content there is nothing to scroll, which counts as being at the bottom.
            return true;
        }
        View content = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Example: a scrollY of 500 and a height of 800 with no padding give 1300, so content
        // ending at 1300 counts as fully shown.
        int bottom = scrollView.getScrollY() + scrollView.getHeight() - scrollView.getPaddingBottom();
        return content.getBottom() <= bottom;
    }

    public static int generateViewId() {
        // View.generateViewId is available only from API 17 on.
        return View.generateViewId();
    }

    /**
     * Where value lies from min (0) to max (1); values outside the range give results outside 0..1.
     */
    public static float getProgress(int value, int min, int max) {
        // Example: 150 between 100 and 300 gives 0.25. When min equals max, the float division
        // gives NaN or infinity rather than throwing.
        return (float) (value - min) / (max - min);
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The first child of a group, the view at the top of its layout; a view that is no group is
     * its own top view.
     */
    public static View getTopView(View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            return ((ViewGroup) view).getChildAt(0);
        }
        return view;
    }

    /**
     * The grid's child showing the position, or null while that position is not laid out.
     */
    public static View getViewByPosition(int position, GridView gridView) {
        int first = gridView.getFirstVisiblePosition();
        // Children are numbered from the first visible position: position 12 with position 10
        // first visible is child 2.
        int index = position - first;
        if (index < 0 || index >= gridView.getChildCount()) {
            return null;
        }
        return gridView.getChildAt(index);
    }

    /**
     * Makes the view react to touches up to dp density-independent pixels around it, through a
     * touch delegate on its parent, once it is laid out.
     */
    public static void increaseHitRectBy(final int dp, final View view) {
        final View parent = (View) view.getParent();
        // A view that has no parent yet is left as it is.
        if (parent == null) {
            return;
        }
        // Posted so the hit rect is read after layout, once the view has its bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Example: 8 dp at density 2 grows the rect by 16 px on each side.
                int amount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        view.getResources().getDisplayMetrics());
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.inset(-amount, -amount);
                // A parent holds only one touch delegate, so a later call for another child of the
                // same parent replaces this one.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
