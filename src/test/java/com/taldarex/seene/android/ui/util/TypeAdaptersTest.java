/*
 * Checks two list adapters under Robolectric. The first is a header/footer wrapper around a
 * single-type adapter. The second is a multi-type adapter whose rows pick their layout and child
 * views by view type. Both tests build real ListView and TextView objects from the application
 * context, so rows are inflated from the platform's own list item layouts.
 */
package com.taldarex.seene.android.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TypeAdaptersTest {

    /**
     * Robolectric's application context, shared by every view and adapter built in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Binds each String item into the one-line platform list layout, whose only listed child view
     * id is text1.
     */
    private static class NamesAdapter extends SingleTypeAdapter<String> {
        NamesAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected int[] getChildViewIds() {
            return new int[]{android.R.id.text1};
        }

        @Override
        protected void update(int position, String item) {
            textView(0).setText(item);
        }
    }

    @Test
    public void headersComeBeforeAndFootersAfterTheWrappedItems() {
        ListView list = new ListView(context);
        NamesAdapter names = new NamesAdapter(context);
        names.setItems(new String[]{"a", "b"});
        HeaderFooterListAdapter<NamesAdapter> adapter = new HeaderFooterListAdapter<NamesAdapter>(list, names);
        list.setAdapter(adapter);
        View header = new View(context);
        View footer = new View(context);
        adapter.addHeader(header).addFooter(footer);

        // One header, two items and one footer give a count of 4, so position 1 holds the first
        // wrapped item, "a".
        assertEquals(4, list.getAdapter().getCount());
        assertSame(header, adapter.getView(0, null, list));
        assertEquals("a", list.getItemAtPosition(1));
        assertEquals("b", ((TextView) adapter.getView(2, null, list)).getText().toString());
        assertSame(footer, adapter.getView(3, null, list));

        // Items set later on the wrapped adapter land between header and footer.
        adapter.getWrappedAdapter().setItems(Arrays.asList("c", "d", "e"));
        // Three items plus the header and footer make 5; position 3 is the third item, "e",
        // because the header still takes position 0.
        assertEquals(5, adapter.getCount());
        assertEquals("e", list.getItemAtPosition(3));
        assertEquals(true, adapter.removeFooter(footer));
        // removeFooter returns true for a registered footer, and the count drops back to the
        // header plus three items.
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void rowsTakeTheLayoutAndViewsOfTheirType() {
        // Two view types: type 0 uses the one-line layout with text1, and type 1 uses the two-line
        // layout with text1 and text2. update hands the type itself to setText as its first
        // argument.
        MultiTypeAdapter adapter = new MultiTypeAdapter(context) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            protected int getChildLayoutId(int type) {
                return type == 0 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
            }

            @Override
            protected int[] getChildViewIds(int type) {
                return type == 0 ? new int[]{android.R.id.text1} : new int[]{android.R.id.text1, android.R.id.text2};
            }

            @Override
            protected void update(int position, Object item, int type) {
                setText(type, item.toString());
            }
        };
        adapter.addItem(0, "title");
        // Both "x" and "y" get type 1, so positions 1 and 2 are type 1 while "title" at position 0
        // is type 0.
        adapter.addItems(1, Arrays.asList("x", "y"));

        assertEquals(3, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(2));
        View row = adapter.getView(1, null, null);
        // For a type-1 row, setText(1, ...) writes into text2, the second id in that type's list.
        assertEquals("x", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // A recycled row of the same type is bound again with its own child views.
        assertSame(row, adapter.getView(2, row, null));
        assertEquals("y", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // clear empties the item list, so the count falls to 0.
        adapter.clear();
        assertEquals(0, adapter.getCount());
    }
}
