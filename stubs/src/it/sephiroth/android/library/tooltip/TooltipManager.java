/*
 * Stand-in for it.sephiroth.android.library.tooltip.TooltipManager of the "android-target-tooltip"
 * library (it.sephiroth.android.library), which no package registry serves: tooltips over an
 * activity, anchored on a view or a point, closed by a touch or after a time. Written from the
 * app's calls.
 */
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows tooltips, each under an id, in a layer over the content of one activity.
 */
public class TooltipManager {

    public enum Gravity {
        TOP, BOTTOM, CENTER
    }

    public enum ClosePolicy {
        /**
         * Any touch closes the tooltip; the touch still goes to the views below.
         */
        TouchOutside
    }

    public interface OnTooltipAttachedStateChange {
        void onTooltipAttached(int id);

        void onTooltipDetached(int id);
    }

    public interface onTooltipClosingCallback {
        void onClosing(int id, boolean fromUser, boolean containsTouch);
    }

    private static final Map<Activity, TooltipManager> INSTANCES = new WeakHashMap<Activity, TooltipManager>();

    public static synchronized TooltipManager getInstance(Activity activity) {
        TooltipManager manager = INSTANCES.get(activity);
        if (manager == null) {
            manager = new TooltipManager(activity);
            INSTANCES.put(activity, manager);
        }
        return manager;
    }

    /**
     * Drops the activity's manager with its tooltips, shown or pending.
     */
    public static synchronized void removeInstance(Activity activity) {
        TooltipManager manager = INSTANCES.remove(activity);
        if (manager != null) {
            while (manager.tooltips.size() > 0) {
                manager.close(manager.tooltips.keyAt(0), false, false);
            }
        }
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Tooltip> tooltips = new SparseArray<Tooltip>();
    private final List<OnTooltipAttachedStateChange> listeners = new ArrayList<OnTooltipAttachedStateChange>();

    private TooltipManager(Activity activity) {
        this.activity = activity;
    }

    public Builder create(int id) {
        return new Builder(id);
    }

    public void addOnTooltipAttachedStateChange(OnTooltipAttachedStateChange listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The view of the shown tooltip with the id, or null.
     */
    public View get(int id) {
        Tooltip tooltip = tooltips.get(id);
        return tooltip != null && tooltip.layer != null ? tooltip.tip : null;
    }

    public void hide(int id) {
        close(id, false, false);
    }

    private void close(int id, boolean fromUser, boolean containsTouch) {
        Tooltip tooltip = tooltips.get(id);
        if (tooltip == null) {
            return;
        }
        tooltips.remove(id);
        handler.removeCallbacks(tooltip.attach);
        handler.removeCallbacks(tooltip.timeout);
        if (tooltip.builder.callback != null) {
            tooltip.builder.callback.onClosing(id, fromUser, containsTouch);
        }
        if (tooltip.layer != null) {
            ((ViewGroup) tooltip.layer.getParent()).removeView(tooltip.layer);
            tooltip.layer = null;
            for (OnTooltipAttachedStateChange listener : new ArrayList<OnTooltipAttachedStateChange>(listeners)) {
                listener.onTooltipDetached(id);
            }
        }
    }

    public final class Builder {
        private final int id;
        private int actionBarSize;
        private View anchorView;
        private Point anchorPoint;
        private Gravity gravity = Gravity.CENTER;
        private long closeDelay;
        private CharSequence text;
        private boolean arrow = true;
        private long showDelay;
        private int maxWidth;
        private int customViewResId;
        private boolean fitToScreen;
        private onTooltipClosingCallback callback;

        private Builder(int id) {
            this.id = id;
        }

        /**
         * Height kept free at the top of the screen when the tooltip is fitted to the screen.
         */
        public Builder actionBarSize(int size) {
            actionBarSize = size;
            return this;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchorView = view;
            this.anchorPoint = null;
            this.gravity = gravity;
            return this;
        }

        /**
         * Anchors on a point in the activity window.
         */
        public Builder anchor(Point point, Gravity gravity) {
            this.anchorPoint = new Point(point);
            this.anchorView = null;
            this.gravity = gravity;
            return this;
        }

        /**
         * @param delay time after which the tooltip closes by itself; 0 keeps it until touched.
         */
        public Builder closePolicy(ClosePolicy policy, long delay) {
            // The policy argument is ignored in this stub, and every tooltip closes on any touch;
            // the library acts on the close policy it is given.
            this.closeDelay = delay;
            return this;
        }

        public Builder text(int resId) {
            return text(activity.getText(resId));
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder toggleArrow(boolean show) {
            this.arrow = show;
            return this;
        }

        public Builder showDelay(long delay) {
            this.showDelay = delay;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * Layout of the tooltip; its text goes to the TextView {@code android.R.id.text1} in it, or
         * to its root when that is a TextView.
         */
        public Builder withCustomView(int layoutResId) {
            this.customViewResId = layoutResId;
            return this;
        }

        public Builder fitToScreen(boolean fit) {
            this.fitToScreen = fit;
            return this;
        }

        public Builder withCallback(onTooltipClosingCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Shows the tooltip after the show delay, replacing one with the same id.
         */
        public void show() {
            hide(id);
            Tooltip tooltip = new Tooltip(this);
            tooltips.put(id, tooltip);
            handler.postDelayed(tooltip.attach, showDelay);
        }
    }

    private final class Tooltip {
        private final Builder builder;
        private View tip;
        private FrameLayout layer;

        private final Runnable attach = new Runnable() {
            @Override
            public void run() {
                attach();
            }
        };

        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                close(builder.id, false, false);
            }
        };

        private Tooltip(Builder builder) {
            this.builder = builder;
        }

        private void attach() {
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            if (root == null || activity.isFinishing()) {
                tooltips.remove(builder.id);
                return;
            }
            tip = createTipView(activity);
            layer = new FrameLayout(activity) {
                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                    super.onLayout(changed, left, top, right, bottom);
                    placeTip(this);
                }
            };
            layer.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        Rect hit = new Rect();
                        tip.getHitRect(hit);
                        close(builder.id, true, hit.contains((int) event.getX(), (int) event.getY()));
                    }
                    // The touch goes on to the views below.
                    return false;
                }
            });
            root.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            for (OnTooltipAttachedStateChange listener : new ArrayList<OnTooltipAttachedStateChange>(listeners)) {
                listener.onTooltipAttached(builder.id);
            }
            if (builder.closeDelay > 0) {
                handler.postDelayed(timeout, builder.closeDelay);
            }
        }

        private View createTipView(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            View content;
            TextView textView;
            if (builder.customViewResId != 0) {
                content = LayoutInflater.from(context).inflate(builder.customViewResId, null);
                textView = content instanceof TextView ? (TextView) content
                        : (TextView) content.findViewById(android.R.id.text1);
            } else {
                textView = new TextView(context);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                int padding = (int) (12 * density);
                textView.setPadding(padding, padding, padding, padding);
                GradientDrawable bubble = new GradientDrawable();
                bubble.setColor(0xE0303030);
                bubble.setCornerRadius(4 * density);
                textView.setBackground(bubble);
                content = textView;
            }
            if (textView != null) {
                textView.setText(builder.text);
                if (builder.maxWidth > 0) {
                    textView.setMaxWidth(builder.maxWidth);
                }
            }
            if (!builder.arrow || builder.gravity == Gravity.CENTER || builder.customViewResId != 0) {
                return content;
            }
            // A triangle on the anchor's side of the bubble, pointing at it.
            int size = (int) (10 * density);
            Path path = new Path();
            boolean down = builder.gravity == Gravity.TOP;
            path.moveTo(0, down ? 0 : size);
            path.lineTo(size * 2, down ? 0 : size);
            path.lineTo(size, down ? size : 0);
            path.close();
            ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, size * 2, size));
            triangle.getPaint().setColor(0xE0303030);
            View arrowView = new View(context);
            arrowView.setBackground(triangle);
            LinearLayout tipView = new LinearLayout(context);
            tipView.setOrientation(LinearLayout.VERTICAL);
            tipView.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(size * 2, size);
            if (down) {
                tipView.addView(content);
                tipView.addView(arrowView, arrowParams);
            } else {
                tipView.addView(arrowView, arrowParams);
                tipView.addView(content);
            }
            return tipView;
        }

        /**
         * Puts the tip above, below or over the centre of its anchor.
         */
        private void placeTip(FrameLayout layer) {
            int[] layerLocation = new int[2];
            layer.getLocationInWindow(layerLocation);
            Rect anchor = new Rect();
            if (builder.anchorView != null) {
                int[] location = new int[2];
                builder.anchorView.getLocationInWindow(location);
                anchor.set(location[0], location[1], location[0] + builder.anchorView.getWidth(),
                        location[1] + builder.anchorView.getHeight());
            } else if (builder.anchorPoint != null) {
                anchor.set(builder.anchorPoint.x, builder.anchorPoint.y, builder.anchorPoint.x, builder.anchorPoint.y);
            }
            anchor.offset(-layerLocation[0], -layerLocation[1]);

            int width = tip.getMeasuredWidth();
            int height = tip.getMeasuredHeight();
            int x = anchor.centerX() - width / 2;
            int y;
            switch (builder.gravity) {
                case TOP:
                    y = anchor.top - height;
                    break;
                case BOTTOM:
                    y = anchor.bottom;
                    break;
                default:
                    y = anchor.centerY() - height / 2;
                    break;
            }
            if (builder.fitToScreen) {
                x = Math.max(0, Math.min(x, layer.getWidth() - width));
                y = Math.max(builder.actionBarSize, Math.min(y, layer.getHeight() - height));
            }
            tip.layout(x, y, x + width, y + height);
        }
    }
}
