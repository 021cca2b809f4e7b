/*
 * Builds a TreeListViewAdapter over a fixed, unordered FileBean list, with plain TextView rows and
 * a listener that records each clicked node. Rows are read back as name plus level. From that the
 * tests check depth-first order, the default expand level, and how clicks collapse or expand
 * parents. A second adapter, SimpleTreeAdapter2, is checked through the icon and phone views of
 * its rows.
 */
package com.privalio.xfy.ArbitrarilyListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.xfy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tree rules ZFZListActivity relies on, through TreeListViewAdapter. */
@RunWith(RobolectricTestRunner.class)
public class TreeHelperTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own list and click record.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListView list = new ListView(context);
    private final List<Node> clicked = new ArrayList<>();

    /** Two roots, B and A, with children and a grandchild, given in mixed order. */
    private static List<FileBean> beans() {
        // Roots have pid 0: B (2) and A (1). b1 (6) is under B, b1x (7) under b1, and a1 (5) and
        // a2 (8) under A. Order in the list decides order among siblings.
        return Arrays.asList(bean(5, 1, "a1"), bean(2, 0, "B"), bean(7, 6, "b1x"),
                bean(1, 0, "A"), bean(6, 2, "b1"), bean(8, 1, "a2"));
    }

    private static FileBean bean(int id, int pid, String name) {
        // The sid is "s" followed by the id, which the leaf check reads back as "s7".
        return new FileBean(id, pid, name, "s" + id, "", "", "", "", "", "");
    }

    private TreeListViewAdapter<FileBean> adapter(int defaultExpandLevel) throws Exception {
        TreeListViewAdapter<FileBean> adapter = new TreeListViewAdapter<FileBean>(list, context,
                beans(), defaultExpandLevel) {
            @Override
            public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
                // Row content is not under test, so any view will do.
                return new TextView(mContext);
            }
        };
        adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                clicked.add(node);
            }
        });
        list.setAdapter(adapter);
        return adapter;
    }

    private static String rows(TreeListViewAdapter<?> adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Node node = (Node) adapter.getItem(i);
            // Each row reads as name then level, for example "b1x2" for the grandchild at level 2.
            sb.append(i == 0 ? "" : " ").append(node.getName()).append(node.getLevel());
        }
        return sb.toString();
    }

    @Test
    public void linksBeansAndOrdersThemDepthFirst() throws Exception {
        // Level 10 is deeper than the tree, so every node shows.
        TreeListViewAdapter<FileBean> adapter = adapter(10);
        assertEquals("B0 b11 b1x2 A0 a11 a21", rows(adapter));
        Node b = (Node) adapter.getItem(0);
        assertFalse(b.isLeaf());
        assertTrue(((Node) adapter.getItem(2)).isLeaf());
        // A leaf gets icon -1.
        assertEquals(-1, ((Node) adapter.getItem(2)).getIcon());
        assertEquals("s7", ((Node) adapter.getItem(2)).getSid());
    }

    @Test
    public void showsNodesDownToTheDefaultExpandLevel() throws Exception {
        // Level 0 shows only the roots; level 1 adds their children but not b1x.
        assertEquals("B0 A0", rows(adapter(0)));
        assertEquals("B0 b11 A0 a11 a21", rows(adapter(1)));
    }

    @Test
    public void clickOnAParentCollapsesAndExpandsItThenTellsTheListener() throws Exception {
        TreeListViewAdapter<FileBean> adapter = adapter(1);

        // Row 0 is B, expanded at level 1, so the click hides b1.
        list.performItemClick(null, 0, 0);
        assertEquals("B0 A0 a11 a21", rows(adapter));

        list.performItemClick(null, 0, 0);
        assertEquals("B0 b11 A0 a11 a21", rows(adapter));

        // Row 1 is b1, collapsed, so the click shows b1x under it.
        list.performItemClick(null, 1, 1);
        assertEquals("B0 b11 b1x2 A0 a11 a21", rows(adapter));

        // Row 4 is a1, a leaf: the rows stay as they were but the listener still hears of it.
        list.performItemClick(null, 4, 4);
        assertEquals("B0 b11 b1x2 A0 a11 a21", rows(adapter));

        // Each of the four clicks reached the listener, in click order.
        assertEquals(4, clicked.size());
        assertEquals("B", clicked.get(0).getName());
        assertEquals("b1", clicked.get(2).getName());
        assertTrue(clicked.get(3).isLeaf());
    }

    /** The icon a row of SimpleTreeAdapter2 shows. */
    private static int icon(View row) {
        // The shadow gives the resource id the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.id_treenode_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void phoneRowsShowTheirParentsStateAndTheirNumber() throws Exception {
        // A department under root "0" with one person and a phone number under it; at level 0 only
        // the department row shows, collapsed.
        SimpleTreeAdapter2<FileBean2> adapter = new SimpleTreeAdapter2<FileBean2>(list, context, Arrays.asList(
                new FileBean2("d1", "0", "司令部", "", "", "", "", "", "", ""),
                new FileBean2("p1", "d1", "王建国", "13800000001", "", "", "", "", "", "")), 0);
        list.setAdapter(adapter);
        View row = adapter.getView(0, null, list);
        assertEquals(android.R.drawable.arrow_down_float, icon(row));

        list.performItemClick(null, 0, 0);
        // Passing the old row as convertView shows that a reused row also takes the expanded icon.
        assertEquals(android.R.drawable.arrow_up_float, icon(adapter.getView(0, row, list)));
        // Row 1 exists only after the expand: a person row hides the tree icon and shows the call
        // button and the number.
        View phone = adapter.getView(1, null, list);
        assertEquals(View.GONE, phone.findViewById(R.id.id_treenode_icon).getVisibility());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.call).getVisibility());
        assertEquals("13800000001", ((TextView) phone.findViewById(R.id.tv_cardai)).getText().toString());
    }
}
