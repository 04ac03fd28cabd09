/*
 * Runs the intro walkthrough as a pager whose page list depends on whether depth filters are
 * supported, and rebuilds that list when the ModelViewFragment listener reports a change. The base
 * class drives paging, while this activity picks the pages, adds a parallax transform, switches
 * the skip label on the last page and closes with an exit animation after a swipe past the end.
 * Destroying the activity away from the last page publishes a skip-walkthrough onboarding event.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.OnboardingEvent;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.android.ui.util.ParallaxPagerTransformer;

import java.util.ArrayList;
import java.util.List;

public final class IntroTutorialActivity extends BaseTutorialActivity implements ModelViewFragment.DepthFilterSupportedListener {

    /**
     * Starts false, so an adapter built before any callback leaves out the EFFECTS page.
     */
    private boolean depthFilterSupported;
    /**
     * Records that the last page was shown, so the skip label is restored only when stepping back
     * from it.
     */
    private boolean reachedLastPage;

    public static Intent createIntent() {
        // CLEAR_TOP with SINGLE_TOP reuses a running instance at the top of the task instead of
        // stacking a new one.
        return new Intents.Builder("tutorial.intro.VIEW").toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getViewPager().setPageTransformer(false, new ParallaxPagerTransformer(R.id.primary_container));
    }

    @Override
    protected PagerAdapter createPagerAdapter(FragmentActivity activity) {
        return new IntroTutorialFragmentAdapter(activity, getPages(depthFilterSupported));
    }

    @Override
    protected void onDestroy() {
        // Any destroy while not on the last page counts as a skip, whatever caused it.
        notifySkippedWalkthroughIfNeeded();
        super.onDestroy();
    }


    @Override
    public void onSwipeOutAtStart() {
        super.onSwipeOutAtStart();
    }

    @Override
    public void onSwipeOutAtEnd() {
        super.onSwipeOutAtEnd();
        finish();
        // Called right after finish so the tutorial_exit animation replaces the default close,
        // with 0 meaning no enter animation.
        overridePendingTransition(0, R.anim.tutorial_exit);
    }

    @Override
    public void onPageSelected(int position) {
        // The checks ignore position; with WELCOME, EFFECTS, SHARE, CAPTURE the label reads "let's
        // go" on CAPTURE and goes back to "skip" only on SHARE after CAPTURE was reached.
        if (isOnLastPage()) {
            reachedLastPage = true;
            getSkipTextSwitcher().setText(getString(R.string.button_letsgo));
        } else if (isOnBeforeLastPage() && reachedLastPage) {
            reachedLastPage = false;
            getSkipTextSwitcher().setText(getString(R.string.button_skip));
        }
    }

    @Override
    public void onDepthFilterSupported(boolean supported) {
        // Only a real change rebuilds the list, e.g. true while the field is false turns [WELCOME,
        // SHARE, CAPTURE] into [WELCOME, EFFECTS, SHARE, CAPTURE]; instanceof also skips a null
        // adapter.
        boolean changed = depthFilterSupported != supported;
        depthFilterSupported = supported;
        if (changed && getPagerAdapter() instanceof IntroTutorialFragmentAdapter) {
            ((IntroTutorialFragmentAdapter) getPagerAdapter()).setItems(getPages(depthFilterSupported));
        }
    }

    /**
     * The parameter shadows the field; the result always has three or four pages, with EFFECTS
     * second only when supported.
     */
    private List<IntroTutorialPage> getPages(boolean depthFilterSupported) {
        List<IntroTutorialPage> pages = new ArrayList<IntroTutorialPage>();

        pages.add(IntroTutorialPage.WELCOME);

        if (depthFilterSupported) {
            pages.add(IntroTutorialPage.EFFECTS);
        }

        pages.add(IntroTutorialPage.SHARE);
        pages.add(IntroTutorialPage.CAPTURE);

        return pages;
    }

    private void notifySkippedWalkthroughIfNeeded() {
        if (!isOnLastPage()) {
            eventBus.publish(EventQueue.ONBOARDING, OnboardingEvent.skipWalkthrough());
        }
    }
}
