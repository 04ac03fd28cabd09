/*
 * Horizontal support-library pager whose dragging can be turned off through the swipeable
 * attribute or setSwipeable, and which reports a drag past the first or last page to an
 * OnSwipeOutListener. A touch down stores the start x; a touch up posts a check, run 50 ms later,
 * that compares the start x with the release x and page index, and each new touch event or
 * detaching cancels a pending check. The setItem helpers work as in VerticalViewPager.
 */
package com.taldarex.seene.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taldarex.seene.android.core.R;

public class ViewPager extends android.support.v4.view.ViewPager {

  private boolean swipeable = true;
  private float startDragX;
  private Runnable detectSwipeOutRunnable;
  private OnSwipeOutListener onSwipeOutListener;

  public interface OnSwipeOutListener {
    void onSwipeOutAtStart();
    void onSwipeOutAtEnd();
  }

  public ViewPager(Context context) {
    // Without attributes init is skipped, so swiping stays enabled by its field default.
    super(context);
  }

  public ViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPager);
    try {
      swipeable = a.getBoolean(R.styleable.ViewPager_swipeable, true);
    } finally {
      a.recycle();
    }
  }

  public void setOnSwipeOutListener(OnSwipeOutListener onSwipeOutListener) {
    this.onSwipeOutListener = onSwipeOutListener;
  }

  public void setSwipeable(boolean swipeable) {
    this.swipeable = swipeable;
  }

  public boolean isSwipeable() {
    return swipeable;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When disabled, the parent class is never asked, so the pager never takes touches from its
    // children.
    return swipeable && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean consumed = false;
    if (swipeable) {
      removeCallbacks(detectSwipeOutRunnable);

      final int action = ev.getAction();
      final float x = ev.getX();

      // Count and current page are read at each event; the values read at touch up are captured by
      // the posted runnable.
      final int count = getAdapter() != null ? getAdapter().getCount() : 0;
      final int current = getCurrentItem();
      switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          startDragX = x;
          break;
        case MotionEvent.ACTION_UP:
          detectSwipeOutRunnable = new Runnable() {
            @Override
            public void run() {
              // E.g. on page 0, down at x=300 and up at x=500 is a rightward drag from the first
              // page, giving onSwipeOutAtStart.
              if (startDragX < x && current == 0) {
                if (onSwipeOutListener != null) {
                  onSwipeOutListener.onSwipeOutAtStart();
                }
              } else if (startDragX > x && current == count - 1) {
                if (onSwipeOutListener != null) {
                  onSwipeOutListener.onSwipeOutAtEnd();
                }
              } else {
                // Neither edge case matched, so the stored start position is reset.
                startDragX = 0;
              }
            }
          };
          postDelayed(detectSwipeOutRunnable, 50);

          break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_CANCEL:
        default:
          break;
      }
      consumed = super.onTouchEvent(ev);
    }
    // A disabled pager returns false, leaving the event to its parent.
    return consumed;
  }

  @Override
  protected void onDetachedFromWindow() {
    removeCallbacks(detectSwipeOutRunnable);
    super.onDetachedFromWindow();
  }

  public boolean setItem(int item) {
    boolean changed = item != getCurrentItem();
    if (changed) {
      setCurrentItem(item, false);
    }
    return changed;
  }

  public boolean setItem(int item, OnPageChangeListener listener) {
    boolean changed = setItem(item);
    if (changed && listener != null) {
      listener.onPageSelected(item);
    }
    return changed;
  }

  public void scheduleSetItem(final int item, final OnPageChangeListener listener) {
    post(new Runnable() {
      @Override
      public void run() {
        setItem(item, listener);
      }
    });
  }

  public void scheduleSetItem(final int item) {
    post(new Runnable() {
      @Override
      public void run() {
        setItem(item);
      }
    });
  }

}
