/*
 * Makes every node a Node2 and lets subclasses fill rows typed as Node2.
 */
package com.privalio.xfy.ArbitrarilyListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

/**
 * TreeListViewAdapter whose rows are Node2; subclasses make them in getConvertView(Node2, ...).
 */
public abstract class TreeListViewAdapter2<T> extends TreeListViewAdapter<T> {

    public TreeListViewAdapter2(ListView mTree, Context context, List<T> datas,
            int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        // Because every node comes from Node2::new, the cast in getConvertView below always holds.
        super(mTree, context, datas, defaultExpandLevel, Node2::new);
    }

    /**
     * Final, so subclasses implement only the Node2 overload and cannot bypass the cast.
     */
    @Override
    public final View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        return getConvertView((Node2) node, position, convertView, parent);
    }

    public abstract View getConvertView(Node2 node, int position, View convertView, ViewGroup parent);
}
