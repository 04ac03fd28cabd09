package com.taldarex.seene.android.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid view that can show header views above its items, each across the whole width. Once a header
 * is added, the grid's adapter is a {@link HeaderViewGridAdapter} around the adapter that was set.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<View>();

    public HeaderGridView(Context context) {
        this(context, null);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a header row; call before {@link #setAdapter(ListAdapter)}.
     */
    public void addHeaderView(View view) {
        // The frame takes the whole width of the grid, whichever column it sits in.
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Example: a 1080 px grid with 16 px of padding on each side gives headers 1048 px
                // wide.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers or no adapter, the adapter is set as it is and no wrapper is made.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderViewGridAdapter(this, adapter));
    }

    /**
     * Puts each header in a row of its own: the header, as wide as the grid, in the row's first
     * cell and empty cells after it; then the wrapped adapter's items.
     */
    public static class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

        private final HeaderGridView grid;
        private final ListAdapter adapter;

        public HeaderViewGridAdapter(HeaderGridView grid, ListAdapter adapter) {
            this.grid = grid;
            this.adapter = adapter;
            // Forwards the wrapped adapter's changes so the grid also refreshes when the wrapped
            // data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        private int getHeaderCells() {
            // Each header fills a whole row of cells. Two headers in 3 columns take 6 cells, and
            // item 0 sits at position 6. A column count below 1 counts as one.
            return grid.headers.size() * Math.max(1, grid.getNumColumns());
        }

        @Override
        public int getCount() {
            return getHeaderCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item, and their id is -1.
            return position < getHeaderCells() ? null : adapter.getItem(position - getHeaderCells());
        }

        @Override
        public long getItemId(int position) {
            return position < getHeaderCells() ? -1 : adapter.getItemId(position - getHeaderCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= getHeaderCells() && adapter.isEnabled(position - getHeaderCells());
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for filler cells, numbered after the wrapped adapter's own types.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCells()) {
                // Headers are not recycled; their filler cells are.
                return position % Math.max(1, grid.getNumColumns()) == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getViewTypeCount();
            }
            return adapter.getItemViewType(position - getHeaderCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getHeaderCells()) {
                return adapter.getView(position - getHeaderCells(), convertView, parent);
            }
            int columns = Math.max(1, grid.getNumColumns());
            View header = grid.headers.get(position / columns);
            // The header takes the first cell of its row and spans the row's width; the other
            // cells of that row get fillers.
            if (position % columns == 0) {
                return header;
            }
            View filler = convertView != null ? convertView : new View(parent.getContext());
            // Invisible, not gone, so the filler still takes up its cell in the row.
            filler.setVisibility(INVISIBLE);
            return filler;
        }
    }
}
