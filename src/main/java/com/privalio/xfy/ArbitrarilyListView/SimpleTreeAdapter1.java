/*
 * Binds tree nodes to list_item rows like SimpleTreeAdapter, but also fills two extra text views
 * from the node: tv_carwei gets getSid() and tv_cardai gets getStation(). An icon value of -1
 * selects the group look, and any other value selects the leaf look.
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

public class SimpleTreeAdapter1<T> extends TreeListViewAdapter<T>
{

	private Context mContext;

	public SimpleTreeAdapter1(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		super(mTree, context, datas, defaultExpandLevel);
		mContext = context;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent)
	{

		ViewHolder viewHolder = null;
		// The five views are looked up once for each new row. Recycled rows read them back from
		// the tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.more = (ImageView) convertView.findViewById(R.id.iv_more);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);//文件名
			viewHolder.tv_carwei=(TextView) convertView.findViewById(R.id.tv_carwei);
			viewHolder.tv_cardai=(TextView) convertView.findViewById(R.id.tv_cardai);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Group rows show both extra texts and the arrow. Leaf rows show the icon and hide
		// tv_cardai, so a leaf's station text is set but not seen. Every visibility is set in both
		// branches to undo a recycled row's old state.
		if (node.getIcon() == -1)//组
		{
			viewHolder.more.setVisibility(View.VISIBLE);
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.tv_carwei.setVisibility(View.VISIBLE);
			viewHolder.tv_cardai.setVisibility(View.VISIBLE);
			viewHolder.label.setTextColor(mContext.getResources().getColor(R.color.black_common));//组字体颜色
		} else
		{
			viewHolder.more.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.tv_carwei.setVisibility(View.VISIBLE);
			viewHolder.tv_cardai.setVisibility(View.GONE);
			viewHolder.icon.setImageResource(node.getIcon());
			viewHolder.label.setTextColor(mContext.getResources().getColor(R.color.orange_f1));
		}

		viewHolder.label.setText(node.getName());
		viewHolder.tv_carwei.setText(node.getSid());
		viewHolder.tv_cardai.setText(node.getStation());
		return convertView;
	}

	private final class ViewHolder
	{
		ImageView icon;
		ImageView more;
		TextView label;
		TextView tv_carwei;
		TextView tv_cardai;
	}

}
