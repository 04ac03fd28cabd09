package it.sephiroth.android.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldarex.seene.android.ui.util.HorizontalHeaderFooterListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HListViewTest {

    /**
     * Ten items 100 px wide in a list 250 px wide, with a footer after them.
     */
    private HListView createList(Activity activity) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            items.add("item " + i);
        }
        ArrayAdapter<String> items100 = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        };
        HListView list = new HListView(activity);
        HorizontalHeaderFooterListAdapter<ArrayAdapter<String>> adapter =
                new HorizontalHeaderFooterListAdapter<ArrayAdapter<String>>(list, items100);
        TextView footer = new TextView(activity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.addFooter(footer);
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(250, 80));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, toX, 40, 0));
    }

    @Test
    public void laysItemsOutLeftToRightAndReportsTapsByPosition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HListView list = createList(activity);
        final int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });

        assertEquals(3, list.getChildCount());
        assertEquals(100, list.getChildAt(1).getLeft());
        assertEquals(200, list.getChildAt(2).getLeft());
        assertEquals(2, list.getLastVisiblePosition());

        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 150, 40, 0));
        assertEquals(1, clicked[0]);
    }

    @Test
    public void dragsToTheFooterAndStopsThere() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HListView list = createList(activity);
        final List<Integer> states = new ArrayList<Integer>();
        list.setOnScrollListener(new AbsHListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHListView view, int scrollState) {
                states.add(scrollState);
            }

            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Content is 1050 px wide: a long drag ends with the footer at the right edge.
        drag(list, 240, 10);
        drag(list, 240, 10);
        drag(list, 240, 10);
        drag(list, 240, 10);
        drag(list, 240, 10);
        // Lets the last fling run out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals(10, list.getLastVisiblePosition());
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(250, last.getRight());
        assertEquals(50, last.getWidth());
        assertEquals(AbsHListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, (int) states.get(0));
        assertTrue(states.toString(), states.contains(AbsHListView.OnScrollListener.SCROLL_STATE_IDLE));
    }
}
