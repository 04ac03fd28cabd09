/*
 * Vertical pager from the castorflex library with helpers that change the page without animation
 * only when the index differs, optionally tell a page-change listener, or defer the change with
 * post so it runs on the UI thread after messages already queued.
 */
package com.taldarex.seene.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalViewPager extends fr.castorflex.android.verticalviewpager.VerticalViewPager {

  public VerticalViewPager(Context context) {
    super(context);
  }

  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Jumps without animation, and only when the item differs; returns whether a change was made.
   */
  public boolean setItem(int item) {
    boolean changed = item != getCurrentItem();
    if (changed) {
      setCurrentItem(item, false);
    }
    return changed;
  }

  /**
   * The listener hears onPageSelected only when the page really changed, so selecting the current
   * page again triggers nothing.
   */
  public boolean setItem(int item, android.support.v4.view.ViewPager.OnPageChangeListener listener) {
    boolean changed = setItem(item);
    if (changed && listener != null) {
      listener.onPageSelected(item);
    }
    return changed;
  }

  public void scheduleSetItem(final int item, final android.support.v4.view.ViewPager.OnPageChangeListener listener) {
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
