/*
 * Binds Hashtag items to rows holding one text view that shows the name with a leading hash sign.
 */
package com.taldarex.seene.android.ui.hashtag;

import android.content.Context;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.api.Hashtag;

public class HastagsListAdapter extends SingleTypeAdapter<Hashtag> {

    private final Context context;

    public HastagsListAdapter(Context context, Hashtag[] elements) {
        super(context, R.layout.list_item_hashtag);
        this.context = context;
        setItems(elements);
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[] {
                R.id.tv_hashtag_title
        };
    }

    @Override
    protected void update(int position, Hashtag item) {
        // Index 0 is the only id listed above; a name of travel is shown as #travel.
        textView(0).setText(String.format("#%s", item.getName()));
    }
}
