/*
 * Binds each tree node to a list_item row for the inherited tree list adapter, which supplies
 * mInflater and calls getConvertView for each row. A node whose icon is -1 gets the arrow image
 * and black text. Any other node shows its icon image and orange text.
 */
package com.privalio.xfy.ArbitrarilyListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.xfy.R;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T>
{

	private Context mContext;

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		super(mTree, context, datas, defaultExpandLevel);
		mContext = context;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent)
	{

		ViewHolder viewHolder = null;
		// Rows are recycled. A view is inflated only when none is passed in, and its holder is
		// stored as the tag so reused rows skip the findViewById lookups.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.more = (ImageView) convertView.findViewById(R.id.iv_more);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);//文件名
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets both images' visibility and the text color, so a recycled row never
		// keeps the look of its previous node.
		if (node.getIcon() == -1)
		{
			viewHolder.more.setVisibility(View.VISIBLE);
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.label.setTextColor(mContext.getResources().getColor(R.color.black_common));
		} else
		{
			viewHolder.more.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
			viewHolder.label.setTextColor(mContext.getResources().getColor(R.color.orange_f1));
		}

		viewHolder.label.setText(node.getName());

		return convertView;
	}

	private final class ViewHolder
	{
		ImageView icon;
		ImageView more;
		TextView label;
	}

}
