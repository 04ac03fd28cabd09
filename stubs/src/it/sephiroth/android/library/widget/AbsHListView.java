/*
 * Stand-in for it.sephiroth.android.library.widget.AbsHListView of the "HListView" library
 * (it.sephiroth.android.library), which no package registry serves: horizontal scrolling by drag
 * and fling, taps and long presses on items, and scroll callbacks. Written from the app's calls.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Scrolls its children horizontally with the finger and by fling; subclasses move and fill the
 * children in {@link #trackMotionScroll(int)}.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int lastFlingX;

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(flingRunnable);
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                getParent().requestDisallowInterceptTouchEvent(true);
                trackMotionScroll((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingX = 0;
                scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                postOnAnimation(flingRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The click is reported at once and no pressed state or selector is drawn, unlike
                // the library, which highlights the touched item first.
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position >= 0 && getAdapter().isEnabled(position)) {
                    View child = getChildAt(position - firstPosition);
                    performItemClick(child, position, getAdapter().getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position >= 0 && getAdapter().isEnabled(position)) {
                    View child = getChildAt(position - firstPosition);
                    if (performItemLongClick(child, position, getAdapter().getItemId(position))) {
                        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            }
        });
        // Taps follow each other without waiting for a double tap; a long press counts only with
        // a listener for it, else the press is a tap.
        gestureDetector.setOnDoubleTapListener(null);
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener);
        gestureDetector.setIsLongpressEnabled(listener != null);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        invokeOnItemScrollListener();
    }

    /**
     * Moves the children left by deltaX pixels (right when negative), as far as the items reach;
     * false when nothing moved.
     */
    protected abstract boolean trackMotionScroll(int deltaX);

    /**
     * Adapter position of the child at the point, or -1.
     */
    public int pointToPosition(int x, int y) {
        // Hidden children are hit here as well; the library's pointToPosition, like ListView's,
        // only tests children that are VISIBLE.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return firstPosition + i;
            }
        }
        return -1;
    }

    protected void invokeOnItemScrollListener() {
        if (onScrollListener != null) {
            int count = getAdapter() != null ? getAdapter().getCount() : 0;
            onScrollListener.onScroll(this, firstPosition, getChildCount(), count);
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep their own taps; a horizontal drag past the touch slop takes the gesture.
        gestureDetector.onTouchEvent(ev);
        return scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter() == null) {
            return false;
        }
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
        return true;
    }

    /**
     * Moves the children one animation frame along the fling, until it runs out or the items end.
     */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                boolean moved = trackMotionScroll(x - lastFlingX);
                lastFlingX = x;
                if (moved) {
                    postOnAnimation(this);
                    return;
                }
                scroller.forceFinished(true);
            }
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    };
}
