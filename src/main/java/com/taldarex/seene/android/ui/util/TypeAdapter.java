package com.taldarex.seene.android.ui.util;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base of the list adapters that bind rows through the child views of each row. A row's child
 * views are looked up once, when the row is created, and kept in the row's tag; while a row is
 * being initialized or updated they are the "current" children, addressed by their index in the
 * array of child view ids.
 */
abstract class TypeAdapter extends BaseAdapter {

    /**
     * One array for the whole adapter. It belongs to whichever row was last initialized or made
     * current, so the index-only helpers are valid only inside those calls.
     */
    private View[] childViews;

    /**
     * Looks up the given ids in the row, keeps them in its tag and makes them current.
     */
    protected View initializeChildren(View view, int[] childViewIds) {
        View[] children = new View[childViewIds.length];
        for (int i = 0; i < childViewIds.length; i++) {
            // An id the row does not contain leaves null at that index.
            children[i] = view.findViewById(childViewIds[i]);
        }
        view.setTag(children);
        childViews = children;
        return view;
    }

    /**
     * Makes the children kept in the row's tag current.
     */
    protected void setCurrentView(View view) {
        childViews = (View[]) view.getTag();
    }

    protected View view(int childViewIndex) {
        return childViews[childViewIndex];
    }

    protected TextView textView(int childViewIndex) {
        return (TextView) view(childViewIndex);
    }

    protected ImageView imageView(int childViewIndex) {
        return (ImageView) view(childViewIndex);
    }

    /**
     * Reads the given row's tag directly and leaves the current row as it is.
     */
    protected View view(View parentView, int childViewIndex) {
        return ((View[]) parentView.getTag())[childViewIndex];
    }

    protected TextView textView(View parentView, int childViewIndex) {
        return (TextView) view(parentView, childViewIndex);
    }

    protected ImageView imageView(View parentView, int childViewIndex) {
        return (ImageView) view(parentView, childViewIndex);
    }

    protected TextView setText(int childViewIndex, CharSequence text) {
        TextView textView = textView(childViewIndex);
        textView.setText(text);
        return textView;
    }

    /**
     * Sets the text and shows the view; a null or empty text hides it.
     */
    protected TextView setVisibleText(int childViewIndex, CharSequence text) {
        TextView textView = setText(childViewIndex, text);
        // The text is set even when the view is hidden.
        textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return textView;
    }

    protected CompoundButton setChecked(int childViewIndex, boolean checked) {
        CompoundButton button = (CompoundButton) view(childViewIndex);
        button.setChecked(checked);
        return button;
    }
}
