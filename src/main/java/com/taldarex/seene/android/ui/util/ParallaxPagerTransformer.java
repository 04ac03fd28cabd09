package com.taldarex.seene.android.ui.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves one view of each page at half the speed of its page while pages are swiped, so it trails
 * behind the rest of the page.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float PARALLAX_SPEED = 0.5f;

    private final int viewId;

    /**
     * @param viewId id of the view that moves with parallax inside each page; pages without it
     *               move as a whole.
     */
    public ParallaxPagerTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(viewId);
        // A page without the view is left as it is.
        if (view == null) {
            return;
        }
        // Position is -1..1 while the page is at least partly shown; off-screen pages are reset.
        if (position > -1 && position < 1) {
            // Shifts the view against the page's motion by half the page's width per page. At
            // position 0.5 on a 1000 px page, the view moves -250 px.
            view.setTranslationX(-position * page.getWidth() * PARALLAX_SPEED);
        } else {
            view.setTranslationX(0);
        }
    }
}
