/*
 * Stand-in for it.sephiroth.android.library.widget.HListView of the "HListView" library
 * (it.sephiroth.android.library), which no package registry serves: a horizontal list that shows
 * the views of a ListAdapter left to right and recycles them. Written from the app's calls.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Lays out one child per visible adapter position, left to right, each as wide as its layout asks
 * and as high as the list; children scrolled out are kept by view type and handed back to the
 * adapter as convert views.
 */
public class HListView extends AbsHListView {

    private ListAdapter adapter;
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();
    private boolean dataChanged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        scrap.clear();
        firstPosition = 0;
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    /**
     * This list holds no header views of its own; an adapter may wrap its own.
     */
    public int getHeaderViewsCount() {
        // Always 0 in this stub, which has no addHeaderView; the library's HListView, like
        // ListView, counts the header views added to it.
        return 0;
    }

    /**
     * This list holds no footer views of its own; an adapter may wrap its own.
     */
    public int getFooterViewsCount() {
        // Always 0 here too, where the library counts the footer views added with addFooterView.
        return 0;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Without a fixed height the list is as high as its first item.
            int itemHeight = 0;
            if (adapter != null && adapter.getCount() > 0) {
                View child = obtainView(0);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = child.getMeasuredHeight();
                recycle(child, 0);
            }
            itemHeight += getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(itemHeight, height) : itemHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = adapter != null ? adapter.getCount() : 0;
        if (count == 0) {
            recycleAll();
            firstPosition = 0;
        } else if (dataChanged || changed || getChildCount() == 0) {
            // Rebinds every visible position, keeping the first one where it was.
            int left = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
            recycleAll();
            firstPosition = Math.min(firstPosition, count - 1);
            int position = firstPosition;
            while (position < count && left < getRightEdge()) {
                // Children sit edge to edge; the library's HListView leaves its divider width
                // between items, which this stub neither reads nor draws.
                left = addChild(position++, getChildCount(), left).getRight();
            }
            // Fills a gap left at the end, for example after items were removed.
            trackMotionScroll(Math.min(0, left - getRightEdge()));
        } else {
            // Same items: lays the children out again in place.
            int left = getChildAt(0).getLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureChild(child);
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                left = child.getRight();
            }
        }
        dataChanged = false;
        invokeOnItemScrollListener();
    }

    @Override
    protected boolean trackMotionScroll(int deltaX) {
        int count = adapter != null ? adapter.getCount() : 0;
        if (getChildCount() == 0 || count == 0 || deltaX == 0) {
            return false;
        }
        // Moves at most half the width at a time, so a child always stays to fill from.
        int step = Math.max(1, getWidth() / 2);
        int moved = 0;
        while (moved != deltaX) {
            int dx = deltaX > 0 ? Math.min(step, deltaX - moved) : Math.max(-step, deltaX - moved);
            dx = clamp(dx, count);
            if (dx == 0) {
                break;
            }
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(-dx);
            }
            fillGaps(count);
            moved += dx;
        }
        if (moved != 0) {
            invalidate();
            invokeOnItemScrollListener();
        }
        return moved != 0;
    }

    /**
     * Limits a move to what keeps the first item from leaving the left edge and the last item from
     * leaving the right edge.
     */
    private int clamp(int dx, int count) {
        if (dx < 0 && firstPosition == 0) {
            return Math.max(dx, Math.min(0, getChildAt(0).getLeft() - getPaddingLeft()));
        }
        if (dx > 0 && getLastVisiblePosition() == count - 1) {
            // Content narrower than the list stays put.
            int overhang = getChildAt(getChildCount() - 1).getRight() - getRightEdge();
            return Math.min(dx, Math.max(0, overhang));
        }
        return dx;
    }

    private void fillGaps(int count) {
        // Drops children scrolled out at either end.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
            recycle(getChildAt(0), firstPosition++);
            removeViewInLayout(getChildAt(0));
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getRightEdge()) {
            int index = getChildCount() - 1;
            recycle(getChildAt(index), firstPosition + index);
            removeViewInLayout(getChildAt(index));
        }
        // Adds children scrolled in at either end.
        while (firstPosition > 0 && getChildAt(0).getLeft() > getPaddingLeft()) {
            int right = getChildAt(0).getLeft();
            View child = addChild(--firstPosition, 0, right);
            child.offsetLeftAndRight(-child.getWidth());
        }
        while (getLastVisiblePosition() < count - 1 && getChildAt(getChildCount() - 1).getRight() < getRightEdge()) {
            addChild(getLastVisiblePosition() + 1, getChildCount(), getChildAt(getChildCount() - 1).getRight());
        }
    }

    private int getRightEdge() {
        return getWidth() - getPaddingRight();
    }

    private View addChild(int position, int index, int left) {
        View child = obtainView(position);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addViewInLayout(child, index, params, true);
        measureChild(child);
        child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        return child;
    }

    private void measureChild(View child) {
        LayoutParams params = child.getLayoutParams();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : params.width == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, height),
                params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        ArrayList<View> views = type >= 0 ? scrap.get(type) : null;
        if (views != null && !views.isEmpty()) {
            convertView = views.remove(views.size() - 1);
        }
        return adapter.getView(position, convertView, this);
    }

    private void recycle(View child, int position) {
        int type = adapter != null && position < adapter.getCount() ? adapter.getItemViewType(position) : Adapter.IGNORE_ITEM_VIEW_TYPE;
        if (type < 0) {
            return;
        }
        ArrayList<View> views = scrap.get(type);
        if (views == null) {
            scrap.put(type, views = new ArrayList<View>());
        }
        views.add(child);
    }

    private void recycleAll() {
        if (dataChanged) {
            // Types of old positions may no longer hold; old views are not reused.
            scrap.clear();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                recycle(getChildAt(i), firstPosition + i);
            }
        }
        removeAllViewsInLayout();
    }
}
