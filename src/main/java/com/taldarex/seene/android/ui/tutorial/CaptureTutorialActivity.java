package com.taldarex.seene.android.ui.tutorial;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;

import java.util.Arrays;

/**
 * Walks through a capture: intro, the near and far steps, and an outro that can replay them.
 */
public final class CaptureTutorialActivity extends BaseTutorialActivity implements
        CaptureTutorialFragment.OnNextListener, CaptureTutorialFragment.OnReplayListener {

    private boolean reachedLastPage;

    public static Intent createIntent() {
        return new Intents.Builder("tutorial.capture.VIEW").toIntent();
    }

    @Override
    protected PagerAdapter createPagerAdapter(FragmentActivity activity) {
        // The list order fixes the pager indexes. onReplay uses CaptureTutorialPage.NEAR.ordinal()
        // as an index, which holds only while this list follows the enum's order.
        return new CaptureTutorialFragmentAdapter(activity, Arrays.asList(
                CaptureTutorialPage.INTRO,
                CaptureTutorialPage.NEAR,
                CaptureTutorialPage.FAR,
                CaptureTutorialPage.OUTRO));
    }

    @Override
    public void onNext() {
        // Next on the last page ends the tutorial. Anywhere else it moves one page on, with
        // animation.
        if (isOnLastPage()) {
            finish();
        } else {
            getViewPager().setCurrentItem(getViewPager().getCurrentItem() + 1, true);
        }
    }

    @Override
    public void onReplay() {
        // The near and far steps are rebuilt from their first step.
        ((CaptureTutorialFragmentAdapter) getPagerAdapter()).setInitiateFragmentWithPosition(0);
        // The pager is told after the setting changes, so it can build its pages again with it.
        getPagerAdapter().notifyDataSetChanged();
        getViewPager().setCurrentItem(CaptureTutorialPage.NEAR.ordinal(), true);
    }

    /**
     * With four pages, reaching index 3 shows the let's-go label. Moving back from it restores
     * skip once.
     */
    @Override
    public void onPageSelected(int position) {
        // The label changes only when the last page is reached or left.
        if (isOnLastPage()) {
            reachedLastPage = true;
            getSkipTextSwitcher().setText(getString(R.string.button_letsgo));
        } else if (reachedLastPage) {
            reachedLastPage = false;
            getSkipTextSwitcher().setText(getString(R.string.button_skip));
        }
    }

    @Override
    public void onSwipeOutAtEnd() {
        // A swipe past the end finishes the tutorial, like the skip label. A swipe out at the
        // start does nothing here.
        super.onSwipeOutAtEnd();
        finish();
    }
}
