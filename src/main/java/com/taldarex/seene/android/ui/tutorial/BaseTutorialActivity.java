package com.taldarex.seene.android.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextSwitcher;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.BaseActivity;

/**
 * Full-screen walkthrough: a pager of pages and a skip label. A drag that cannot move the pager
 * past its first or last page counts as swiping out of the tutorial at that end.
 */
public abstract class BaseTutorialActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TextSwitcher skipTextSwitcher;

    /**
     * True while the user drags and the pager has moved during that drag.
     */
    private boolean dragging;
    /**
     * Reset at the start of each drag. It stays false when the pager could not move.
     */
    private boolean scrolledWhileDragging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = (ViewPager) findViewById(R.id.vp_tutorial);
        pagerAdapter = createPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Removed again in onDestroy.
        viewPager.addOnPageChangeListener(this);

        skipTextSwitcher = (TextSwitcher) findViewById(R.id.ts_skip);
        // setCurrentText changes the label without the switcher's animation. Later changes use
        // setText, which animates.
        skipTextSwitcher.setCurrentText(getString(R.string.button_skip));
        skipTextSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping finishes at once. No swipe-out callback is called.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        viewPager.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    protected abstract PagerAdapter createPagerAdapter(FragmentActivity activity);

    protected PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    protected ViewPager getViewPager() {
        return viewPager;
    }

    protected TextSwitcher getSkipTextSwitcher() {
        return skipTextSwitcher;
    }

    protected boolean isOnLastPage() {
        // With an empty adapter this compares against -1, so it is false.
        return viewPager.getCurrentItem() == pagerAdapter.getCount() - 1;
    }

    protected boolean isOnBeforeLastPage() {
        // False for a one-page adapter, since no page has index -1.
        return viewPager.getCurrentItem() == pagerAdapter.getCount() - 2;
    }

    /**
     * The user dragged towards the start while on the first page.
     */
    public void onSwipeOutAtStart() {
    }

    /**
     * The user dragged towards the end while on the last page.
     */
    public void onSwipeOutAtEnd() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A nonzero offset means the pager left its page during this drag. Zero means it sits
        // exactly on a page.
        if (dragging && positionOffsetPixels != 0) {
            scrolledWhileDragging = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every new drag clears the flag, so only movement within this drag counts.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragging = true;
            scrolledWhileDragging = false;
        } else if (dragging) {
            dragging = false;
            // A drag that did not move the pager hit one of its ends.
            if (!scrolledWhileDragging) {
                // The last page is checked first, so on a one-page tutorial a stuck drag counts as
                // the end.
                if (isOnLastPage()) {
                    onSwipeOutAtEnd();
                } else if (viewPager.getCurrentItem() == 0) {
                    onSwipeOutAtStart();
                }
            }
        }
    }
}
