/*
 * Binds fault records to rows showing the current car's number, the occurrence time, the fault
 * code and, in the second time field, the device's present time. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.FaultEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FailureNewAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	private List<FaultEntity> data;
	
	private ViewHolder viewHolder;

	/**
	 * Used only to format the present time at bind time, never to parse record fields.
	 */
	private SimpleDateFormat sdf;
	
	public FailureNewAdapter(Context context, List<FaultEntity> data) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(this.context);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
		
		if(viewContainer != null)
		{
			viewHolder = (ViewHolder) viewContainer.getTag();
		} else {
			viewContainer = mInflater.inflate(R.layout.item_car_failure_new, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_new_title);
			viewHolder.tvTime = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_new_time);
			viewHolder.tvTime2 = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_new_time2);
			viewHolder.tvNo = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_new_no);
			viewHolder.tvDetail = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_new_no_detail);
			viewContainer.setTag(viewHolder);
		}

		// Read from the static TabHostActivity.car, so every row has the same title.
		viewHolder.tvTitle.setText(TabHostActivity.car.getCarNo());
		viewHolder.tvTime.setText(data.get(position).getOccurTime());
		// Evaluated on each bind, not taken from the record, so a row scrolled away and back shows
		// a later time than before.
		viewHolder.tvTime2.setText(sdf.format(new Date()));
		viewHolder.tvNo.setText(data.get(position).getFCode());
		
		return viewContainer;
	}
	
	/**
	 * Caches the child views found once per inflated row; getView stores it as the row's tag and
	 * reads it back on reuse.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvTime2;
		TextView tvNo;
		TextView tvDetail;
	}

}
