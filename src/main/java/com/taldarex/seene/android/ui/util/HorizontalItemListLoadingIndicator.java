/*
 * Footer row with a loading message for a horizontal header/footer adapter. setList attaches the
 * row and marks it shown. setVisible adds or removes the footer only when the visibility actually
 * changes.
 */
package com.taldarex.seene.android.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taldarex.seene.android.core.R;

public class HorizontalItemListLoadingIndicator {

    private final View view;
    private final TextView textView;

    private HorizontalHeaderFooterListAdapter<?> adapter;
    private boolean showing;

    @SuppressLint("InflateParams")
    public HorizontalItemListLoadingIndicator(Context context, int textResId) {
        // Inflated without a parent because the adapter, not a container, places the row.
        view = LayoutInflater.from(context).inflate(R.layout.list_item_loading, null);
        textView = (TextView) view.findViewById(R.id.tv_loading);
        textView.setText(textResId);
    }

    public HorizontalItemListLoadingIndicator setList(HorizontalHeaderFooterListAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.addFooter(view);
        showing = true;
        return this;
    }

    public HorizontalItemListLoadingIndicator setVisible(boolean visible) {
        // Before setList only the flag changes; setList then adds the footer whatever the flag
        // says.
        if (showing != visible && adapter != null) {
            if (visible) {
                adapter.addFooter(view);
            } else {
                adapter.removeFooter(view);
            }
        }

        showing = visible;

        return this;
    }
}
