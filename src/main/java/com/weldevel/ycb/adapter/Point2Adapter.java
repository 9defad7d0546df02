/*
 * Binds point records to rows showing an item name, a point count with the suffix "分" and a
 * creation date. Rows are recycled through a ViewHolder stored as the view tag, and each bind
 * rewrites those three fields from the record at its position.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.Point2Entity;

import java.util.List;

public class Point2Adapter extends BaseAdapter{
	
	private List<Point2Entity> data;
	private Context context;
	private LayoutInflater mInflater;
	
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder viewHolder;

	public Point2Adapter(List<Point2Entity> data, Context context) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View viewContainer, ViewGroup parent) {
		
		// A reused row brings its ViewHolder in the tag, so the findViewById calls run only for
		// newly inflated rows.
		if(viewContainer != null)
		{
			viewHolder = (ViewHolder) viewContainer.getTag();
		} else {
			viewContainer = mInflater.inflate(R.layout.item_point2, null);
			viewHolder = new ViewHolder();
			viewHolder.ivItemPoint = (ImageView) viewContainer.findViewById(R.id.iv_item_point);
			viewHolder.tvItemName = (TextView) viewContainer.findViewById(R.id.tv_item_point2_item_name);
			viewHolder.tvTotal = (TextView) viewContainer.findViewById(R.id.tv_item_point2_total);
			viewHolder.tvTime = (TextView) viewContainer.findViewById(R.id.tv_item_point2_item_time);
			viewContainer.setTag(viewHolder);
		}

		viewHolder.tvItemName.setText(data.get(position).getItemName());
		// A record with 5 points shows "5分".
		viewHolder.tvTotal.setText(data.get(position).getPoints()+"分");
		// Appending "" gives setText a String of whatever getCreateDate returns, never an int
		// taken as a resource id; a null date shows as the text "null".
		viewHolder.tvTime.setText(data.get(position).getCreateDate()+"");
		
		return viewContainer;
	}

	
	/**
	 * Caches the row's child views so they are looked up once per inflated row.
	 */
	class ViewHolder {
		ImageView ivItemPoint;
		TextView tvItemName;
		TextView tvTotal;
		TextView tvTime;
		
	}
	
}
