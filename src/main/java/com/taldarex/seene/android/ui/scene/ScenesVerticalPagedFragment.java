/*
 * Pages full scenes vertically, one child fragment per scene, and keeps the selected page's like
 * button in step with paging. The button is revealed with animation when a page is selected or
 * scrolling stops, and hidden while the user drags away from the end of the list. After items
 * load, a scroll-down tooltip is scheduled at most once, as recorded in the preferences. Once
 * attached it pulses, and touching it moves to the next scene. All delayed work goes through one
 * handler, which is cleared in onDetach.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.FragmentStatePagerAdapter;
import com.taldarex.seene.android.ui.util.VerticalPagedPagerFragment;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.List;

public abstract class ScenesVerticalPagedFragment extends VerticalPagedPagerFragment<Scene>
        implements TooltipManager.OnTooltipAttachedStateChange {

    /**
     * Identifier of the scroll-down tooltip, used to create, look up and hide it and to filter
     * attach callbacks.
     */
    private static final int TOOLTIP_SCROLL_DOWN = 1;

    private static final long TOOLTIP_ANIM_START_DELAY = 500;

    private static final long TOOLTIP_SHOW_DELAY = 500;

    private final Handler handler = new Handler();

    /**
     * The pending deferred show or hide of the tooltip. A newer request cancels it before posting
     * its own.
     */
    private Runnable tooltipRunnable;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.list_scenes_empty);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers for tooltip attach callbacks on the activity's manager instance, which
        // onDetach removes again.
        TooltipManager.getInstance(activity).addOnTooltipAttachedStateChange(this);
    }

    @Override
    public void onDetach() {
        // Cancels every pending runnable, including tooltip, pulse and deferred toggles, so none
        // of them runs after the fragment detaches.
        handler.removeCallbacksAndMessages(null);
        TooltipManager.removeInstance(getActivity());
        super.onDetach();
    }

    @Override
    protected FragmentStatePagerAdapter<Scene> createAdapter(List<Scene> scenes) {
        // Pages are fragments held by the child fragment manager.
        return new SceneFragmentPagerAdapter(getChildFragmentManager(), scenes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_pager, container, false);
    }

    @Override
    public void showItems() {
        super.showItems();
        // sync fab revealing
        onPageSelected(selectedPosition);
        // Runs after the items are shown, so the pager size and current item are known when
        // deciding whether to show the tip.
        showScrollDownTipIfNeeded();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        tryRevealLikeSceneFab(true);
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        super.onPageScrollStateChanged(scrollState);
        // Scrolling has stopped, so the settled page's button is revealed with animation.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tryRevealLikeSceneFab(true);
        } else {
            // hide fab when dragging and not on last pager item
            if (viewPager == null
                    || viewPager.getCurrentItem() + viewPager.getOffscreenPageLimit() < pager.size()) {
                // For example, with current item 3, an offscreen limit of 1 and 10 scenes, 3 + 1 <
                // 10, so the button is hidden and the tip is hidden after a delay. At item 9 of
                // 10, the check fails and nothing changes.
                tryRevealLikeSceneFab(false);
                showScrollDownTipDeferred(false);
            }
        }
    }

    @Override
    public void onTooltipAttached(final int id) {
        // Only the scroll-down tooltip pulses. Its view is looked up by id when the delayed
        // runnable runs, 500 ms after attachment.
        if (id == TOOLTIP_SCROLL_DOWN) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TooltipManager manager = TooltipManager.getInstance(getActivity());
                    View view = manager.get(id);
                    animateTooltipPulse(view);
                }
            }, TOOLTIP_ANIM_START_DELAY);
        }
    }

    @Override
    public void onTooltipDetached(int id) {
    }

    private void tryRevealLikeSceneFab(final boolean animate) {
        SceneViewFragment fragment = null;
        if (getPagerAdapter() != null) {
            // When there is no adapter or no selected page, there is no fragment and the method
            // does nothing.
            fragment = (SceneViewFragment) getPagerAdapter().getSelected();
        }
        if (fragment != null) {
            if (animate) {
                // The animated path defers the reveal. The non-animated path calls
                // revealSceneLikedFab(false) on the selected fragment right away.
                fragment.revealSceneLikeFabDeferred(true);
            } else {
                fragment.revealSceneLikedFab(false);
            }
        }
    }

    private void showScrollDownTipIfNeeded() {
        // Skips when the fragment is not usable or the tip is already marked done.
        if (!isUsable() || PreferenceUtils.isScrollDownTipDone(getActivity())) {
            return;
        }

        if (pager == null || viewPager == null) {
            return;
        }

        // With 5 scenes at item 0, the tip is scheduled. With a single scene, or at the last item,
        // nothing is scheduled or marked, so a later showItems can still show it. The tip is
        // marked done when it is scheduled, not when it appears.
        if (pager.size() > 1 && viewPager.getCurrentItem() != pager.size() - 1) {
            showScrollDownTipDeferred(true);
            PreferenceUtils.markScrollDownTipDone(getActivity());
        }
    }

    private void showScrollDownTip(final boolean show) {
        if (!isUsable()) {
            return;
        }

        if (show) {
            Point anchor = new Point();
            if (viewPager != null) {
                int orientation = getResources().getConfiguration().orientation;
                // The anchor is the pager's horizontal center at 85% of its height in portrait and
                // 75% otherwise. A 1080 by 1600 portrait pager gives (540, 1360). Without a pager,
                // the anchor stays at (0, 0).
                float ratio = orientation == Configuration.ORIENTATION_PORTRAIT ? .85f : .75f;
                anchor.set(viewPager.getWidth() / 2, (int) (viewPager.getHeight() * ratio));
            }
            TooltipManager.getInstance(getActivity()).create(TOOLTIP_SCROLL_DOWN)
                    .actionBarSize(UIUtils.calculateActionBarSize(getActivity()))
                    .withCustomView(R.layout.include_arrow_down_tip)
                    .anchor(anchor, TooltipManager.Gravity.BOTTOM)
                    .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 0)
                    .text(R.string.tip_scroll_more)
                    .showDelay(TOOLTIP_SHOW_DELAY)
                    .fitToScreen(true)
                    .withCallback(new TooltipManager.onTooltipClosingCallback() {
                        @Override
                        public void onClosing(int id, boolean fromUser, boolean containsTouch) {
                            // Moves on only when the user closed the tooltip with a touch inside
                            // it. A touch outside just closes it.
                            if (fromUser && containsTouch) {
                                tryScrollToNextScene();
                            }
                        }
                    })
                    .show();
        } else {
            TooltipManager.getInstance(getActivity()).hide(TOOLTIP_SCROLL_DOWN);
        }
    }

    private void animateTooltipPulse(View view) {
        if (!isUsable()) {
            return;
        }

        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_down);
            // Fill is enabled but fill-before is turned off, so the animation's start state is not
            // applied before it begins.
            animation.setFillEnabled(true);
            animation.setFillBefore(false);
            // Clears any earlier pulse so that repeated attachments restart the animation instead
            // of stacking.
            view.clearAnimation();
            view.startAnimation(animation);
        }
    }

    private void showScrollDownTipDeferred(final boolean show) {
        if (tooltipRunnable != null) {
            handler.removeCallbacks(tooltipRunnable);
        }
        // Waits 1000 ms and clears its own reference once it has run, so a later call only cancels
        // runnables that are still pending.
        handler.postDelayed(tooltipRunnable = new Runnable() {
            @Override
            public void run() {
                showScrollDownTip(show);
                tooltipRunnable = null;
            }
        }, 1000);
    }

    private void tryScrollToNextScene() {
        if (!isUsable() || pager == null || viewPager == null) {
            return;
        }
        int nextPager = viewPager.getCurrentItem() + 1;
        // Stays within the last index. With 3 scenes at item 2, the next index is 3, which is
        // greater than 2, so nothing happens.
        if (nextPager <= pager.size() - 1) {
            viewPager.setCurrentItem(nextPager, true);
        }
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_scenes_loading;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        return R.string.error_scenes_load;
    }
}
