/*
 * Binds a list of trips to item_car_trace_new rows, one per entry, showing a number, time span,
 * start and stop places, mileage, driving time, fuel use, average fuel use, average speed and a
 * fixed map label. The list given to the constructor is kept by reference and read on every call,
 * and recycled rows reuse the ViewHolder kept in their view tag.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.DriveListEntity;

import java.util.List;

/**
 * 行车轨迹列表
 */
public class CarTraceListNewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Only holds the holder of the row currently being bound; it is reassigned on each getView
	 * call.
	 */
	private ViewHolder viewHolder;
	private List<DriveListEntity> data;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param data
	 */
	public CarTraceListNewAdapter(Context context, List<DriveListEntity> data) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		// A recycled view already carries its ViewHolder from the branch below, so only new rows
		// pay for inflation and findViewById.
		if (convertView != null)
			viewHolder = (ViewHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.item_car_trace_new, null);
			viewHolder = new ViewHolder();
			viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tv_item_trace_new_no);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_trace_new_time);
			viewHolder.tvBegin = (TextView) convertView.findViewById(R.id.tv_item_trace_new_begin);
			viewHolder.tvend = (TextView) convertView.findViewById(R.id.tv_item_trace_new_end);
			viewHolder.tvkilo = (TextView) convertView.findViewById(R.id.tv_item_trace_new_kilo);
			viewHolder.tvDriveTime = (TextView) convertView.findViewById(R.id.tv_item_trace_new_drive_time);
			viewHolder.tvOil = (TextView) convertView.findViewById(R.id.tv_item_trace_new_oil);
			viewHolder.tvAvgOil = (TextView) convertView.findViewById(R.id.tv_item_trace_new_avg_oid);
			viewHolder.tvAvgSpeed = (TextView) convertView.findViewById(R.id.tv_item_trace_new_avg_speed);
			viewHolder.tvMap = (TextView) convertView.findViewById(R.id.tv_item_trace_new_map);

			convertView.setTag(viewHolder);
		}
		// Numbering is 1-based: position 0 shows "1."; the int addition runs before string
		// concatenation because + evaluates left to right.
		viewHolder.tvNo.setText(position + 1 + ".");
		// Times are joined with a hyphen exactly as stored; a null time prints as "null".
		viewHolder.tvTime.setText(data.get(position).getStartTime() + "-"+ data.get(position).getStopTime());
		viewHolder.tvBegin.setText(data.get(position).getStartPlace());
		viewHolder.tvend.setText(data.get(position).getStopPlace());
		// Units are appended as literal text after the raw values, e.g. a mileage of 12.5 shows
		// "12.5KM".
		viewHolder.tvkilo.setText(data.get(position).getCurMileage() + "KM");
		viewHolder.tvDriveTime.setText(data.get(position).getDriveLenStr());
		viewHolder.tvOil.setText(data.get(position).getFuelCon() + "L");
		viewHolder.tvAvgOil.setText(data.get(position).getAVGFuelCon() + "L");
		viewHolder.tvAvgSpeed.setText(data.get(position).getAVGSpeed() + "km/时");
		// Same text on every row; this adapter attaches no click handling to it.
		viewHolder.tvMap.setText("[在地图上上查看]");
		return convertView;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		TextView tvNo;
		TextView tvTime;
		TextView tvBegin;
		TextView tvend;
		TextView tvkilo;
		TextView tvDriveTime;
		TextView tvOil;
		TextView tvAvgOil;
		TextView tvAvgSpeed;
		TextView tvMap;
	}

}
