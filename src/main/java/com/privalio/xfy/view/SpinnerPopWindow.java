/*
 * A PopupWindow whose content is one white ListView built in the constructor. refreshData installs
 * a new adapter over a copy of the given maps. A row click dismisses the window, then reports the
 * position to the listener set by setItemListener. Width is read from the anchor each time the
 * window is shown.
 */
package com.privalio.xfy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A drop-down list of choices: one row per map given to refreshData, showing its "text1" value.
 * Picking a row tells the IOnItemSelectListener its position and closes the window.
 */
public class SpinnerPopWindow extends PopupWindow {

    public interface IOnItemSelectListener {
        /**
         * pos is the row's index in the list last passed to refreshData.
         */
        void onItemClick(int pos);
    }

    private final Context context;
    private final ListView listView;
    /**
     * May be null; a click then only dismisses the window.
     */
    private IOnItemSelectListener itemListener;

    public SpinnerPopWindow(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so the window is already closed when the
                // listener gets the position.
                dismiss();
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });
        setContentView(listView);
        // Height follows the rows; width is set on each show in showAsDropDown.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes touches and the Back key; with outside touch enabled, a
        // tap outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow relies on a background drawable for outside taps and Back to dismiss it;
        // transparent keeps the list's own white.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void refreshData(List<Map<String, String>> list) {
        // The list is copied, so later changes to the caller's list don't show until refreshData
        // is called again; a null list throws NullPointerException.
        listView.setAdapter(new SimpleAdapter(context, new ArrayList<Map<String, String>>(list),
                android.R.layout.simple_list_item_1, new String[] { "text1" },
                new int[] { android.R.id.text1 }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // dark text on the white list, whatever the context's theme
                TextView row = (TextView) super.getView(position, convertView, parent);
                // simple_list_item_1's root is a TextView, which makes the cast valid.
                row.setTextColor(Color.BLACK);
                return row;
            }
        });
    }

    public void setItemListener(IOnItemSelectListener listener) {
        itemListener = listener;
    }

    /** Opens below the anchor, as wide as it. */
    @Override
    public void showAsDropDown(View anchor) {
        // Read on each show, so the window matches the anchor's current laid-out width.
        setWidth(anchor.getWidth());
        super.showAsDropDown(anchor);
    }
}
