/*
 * Binds Node2 entries from TreeListViewAdapter2 to list_item rows and adds a call button that
 * opens the phone dialer with the node's sid as the number. Nodes whose icon is -1 show the call
 * button and the sid text, and other nodes show their icon instead. The Context is kept so the
 * click handler can start the dial activity.
 */
package com.privalio.xfy.ArbitrarilyListView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.xfy.R;

import java.util.List;

public class SimpleTreeAdapter2<T> extends TreeListViewAdapter2<T> {

    private Context mContext;

    public SimpleTreeAdapter2(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        this.mContext = context;
    }

    @Override
    public View getConvertView(final Node2 node, int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A new row is inflated and its views are cached in a holder tag. A recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.more = (ImageView) convertView
                    .findViewById(R.id.iv_more);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.call = (ImageView) convertView
                    .findViewById(R.id.call);
            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);//文件名
            viewHolder.tv_cardai = (TextView) convertView
                    .findViewById(R.id.tv_cardai);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Icon, call and tv_cardai visibility are set in both branches so reused rows do not keep
        // the other kind's state. The text color is not changed here.
        if (node.getIcon() == -1) {

            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.tv_cardai.setVisibility(View.VISIBLE);
            viewHolder.call.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
            viewHolder.call.setVisibility(View.GONE);
            viewHolder.tv_cardai.setVisibility(View.GONE);
        }
        viewHolder.tv_cardai.setText(node.getSid());
        viewHolder.label.setText(node.getName());
        // A new listener replaces the row's old one on every bind, so the button always dials the
        // node now shown. node is final so the listener can capture it. For sid 12345 the data
        // becomes tel:12345, and ACTION_DIAL fills in the dialer without placing the call.
        viewHolder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + (node.getSid()));
                intent.setData(data);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        ImageView more;
        ImageView call;
        TextView label;
        TextView tv_cardai;
    }

}
