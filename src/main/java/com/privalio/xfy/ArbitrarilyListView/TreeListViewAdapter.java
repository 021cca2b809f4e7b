/*
 * Shows beans as an indented, collapsible list. The constructor builds every node once through
 * TreeHelper into mAllNodes and keeps in mNodes only the rows whose ancestors are all expanded. A
 * tap on a row flips that node's expand flag, rebuilds mNodes from mAllNodes and refreshes the
 * list, then tells the optional click listener. getView lets the subclass fill the row and then
 * indents it by the node's level.
 */
package com.privalio.xfy.ArbitrarilyListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.function.Supplier;

/**
 * Shows the beans as a tree in mTree (see TreeHelper), each row indented by its level. A click on
 * a parent row expands or collapses it; then the OnTreeNodeClickListener hears of the click.
 * Subclasses make the rows in getConvertView.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * Called after the tap has already expanded or collapsed the node, so node.expand is the new
     * state.
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    /** The rows shown. */
    protected List<Node> mNodes;
    /** Every node, depth first. */
    protected List<Node> mAllNodes;
    protected LayoutInflater mInflater;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * Builds plain Node rows; reflection errors from reading the beans' annotated fields reach the
     * caller.
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
            int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        this(mTree, context, datas, defaultExpandLevel, Node::new);
    }

    /**
     * Package-private so that TreeListViewAdapter2 can supply the node factory; all nodes of one
     * adapter come from the same supplier.
     */
    TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel,
            Supplier<? extends Node> newNode) throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel, newNode);
        mNodes = TreeHelper.filterVisibleNodes(mAllNodes);
        // Replaces any item click listener already set on mTree. The position it gets indexes
        // mNodes, the visible rows, not mAllNodes.
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                // Expanding comes before the callback, so the listener sees the new state while
                // position still refers to the tapped row, whose index does not change.
                expandOrCollapse(node);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Leaf rows are ignored. Collapsing keeps the descendants' own expand flags. With A expanded,
     * its child B expanded and B's child C, the rows are [A, B, C]. Tapping A gives [A]; tapping A
     * again restores [A, B, C].
     */
    private void expandOrCollapse(Node node) {
        if (!node.isLeaf()) {
            node.expand = !node.expand;
            mNodes = TreeHelper.filterVisibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so the same node gets another id after rows above it are
        // expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Padding is in pixels, 30 per level: a level-2 row is indented 60, a root row 0.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
