/*
 * Backs a list widget with the visible rows of the tree: the count, items and views all read from
 * elements. Both lists are kept by reference, so getElements hands out the same list the adapter
 * draws. Rows are added or removed by editing that list and then notifying the adapter of the
 * change.
 */
package com.privalio.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the visible elements (elements), each indented by its level. A department row starts with
 * a mark telling whether it is expanded; a person row shows the phone number below the name.
 * elementsData holds every element, from which a department's children are taken on expanding.
 */
public class TreeViewAdapter extends BaseAdapter {

    private final ArrayList<Element> elements;
    private final ArrayList<Element> elementsData;
    private final LayoutInflater inflater;
    private final int indent;

    public TreeViewAdapter(Context context, ArrayList<Element> elements,
            ArrayList<Element> elementsData, LayoutInflater inflater) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.inflater = inflater;
        // Indent step is 20 dp turned into pixels by the screen density; for example, density 2.0
        // gives 40 px.
        this.indent = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public ArrayList<Element> getElements() {
        return elements;
    }

    public ArrayList<Element> getElementsData() {
        return elementsData;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes whenever rows above it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in; otherwise the platform's two-line item
        // layout is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Element element = elements.get(position);
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        TextView phone = (TextView) convertView.findViewById(android.R.id.text2);
        // Left padding grows with the level: with a 40 px step, a level 0 row gets 40 px and a
        // level 2 row gets 120 px. The other paddings keep their values.
        convertView.setPadding(indent * (element.getLevel() + 1), convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        if (element.isHasChildren()) {
            name.setText((element.isExpanded() ? "\u25BC " : "\u25B6 ") + element.getContentText());
            phone.setVisibility(View.GONE);
        } else {
            name.setText(element.getContentText());
            phone.setText(element.getPhone());
            // Visibility is set back explicitly because a recycled view may come from a department
            // row that hid the phone line.
            phone.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
