/*
 * Binds the detail records of one trip to numbered rows showing a creation time and a type name.
 * Rows are recycled through a ViewHolder stored as the view tag, and each getView call rewrites
 * all three shown fields for its position.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.DriveDtlEntity;

import java.util.List;

/**
 * 行程详细列表
 */
public class DriveDetailAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	private List<DriveDtlEntity> data;

	/**
	 * Points to the holder of the row bound last; every getView call reassigns it, so it carries
	 * no state from one call to the next.
	 */
	private ViewHolder viewHolder;
	
	public DriveDetailAdapter(Context context, List<DriveDtlEntity> data) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.data = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView != null)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_drive_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tv_item_drive_detail_no);
			viewHolder.tvOccurTime = (TextView) convertView.findViewById(R.id.tv_item_drive_detail_occurtime);
			viewHolder.tvBadType = (TextView) convertView.findViewById(R.id.tv_item_drive_detail_badtype);
			convertView.setTag(viewHolder);
		}
		// Numbering starts at 1: the int sum is evaluated before the string is joined, so position
		// 0 shows "1.".
		viewHolder.tvNo.setText(position+1 + ".");
		// Writes the list size and this record's creation date to standard output on every bind.
		System.out.println("data size " + data.size() + "   " + data.get(position).getCreateDate());  
		viewHolder.tvOccurTime.setText(data.get(position).getCreateDate());
		viewHolder.tvBadType.setText(data.get(position).getBadTypeName());
		
		return convertView;
	}
	
	
	class ViewHolder {
		TextView tvNo;
		TextView tvOccurTime;
		TextView tvBadType;
		TextView tvGPS;
		TextView tvLocation;
		TextView tvJW;
	}
	
	
}
