/*
 * Stand-in for it.sephiroth.android.library.widget.AdapterView of the "HListView" library
 * (it.sephiroth.android.library), which no package registry serves: the base of the horizontal
 * list, with the members the app calls. Written from the app's calls.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose children come from an {@link Adapter}, starting at the adapter position
 * {@link #firstPosition}, and which reports clicks on them by position.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Adapter position of the first child.
     */
    protected int firstPosition;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        setLongClickable(true);
        onItemLongClickListener = listener;
    }

    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    /**
     * Reports a click on the child showing the given position; false when nobody listens.
     */
    public boolean performItemClick(View view, int position, long id) {
        // Unlike Android's AdapterView, this stub sends no accessibility click event from the item
        // view.
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    protected boolean performItemLongClick(View view, int position, long id) {
        return onItemLongClickListener != null
                && onItemLongClickListener.onItemLongClick(this, view, position, id);
    }
}
