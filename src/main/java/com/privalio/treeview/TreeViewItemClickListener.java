package com.privalio.treeview;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A click on a department expands it (its children follow it, collapsed) or collapses it (all
 * elements below it go); a click on a person changes nothing.
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

    private final TreeViewAdapter adapter;

    public TreeViewItemClickListener(TreeViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Element element = (Element) adapter.getItem(position);
        if (!element.isHasChildren()) {
            return;
        }
        ArrayList<Element> elements = adapter.getElements();
        if (element.isExpanded()) {
            element.setExpanded(false);
            while (position + 1 < elements.size()
                    && elements.get(position + 1).getLevel() > element.getLevel()) {
                elements.remove(position + 1);
            }
        } else {
            element.setExpanded(true);
            int at = position + 1;
            for (Element child : adapter.getElementsData()) {
                if (element.getId().equals(child.getParentId())) {
                    child.setExpanded(false);
                    elements.add(at++, child);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
