/*
 * Binds movement alarm records to rows with a headline, a time, a location, a position source
 * label and coordinates. The headline is red when the record's push flag is false and takes the
 * time field's colours otherwise. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.MAlarmEntity;

import java.util.List;

public class MoveAlarmAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	private List<MAlarmEntity> data;

	private ViewHolder viewHolder;

	public MoveAlarmAdapter(Context context, List<MAlarmEntity> data) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(this.context);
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
			viewContainer = mInflater.inflate(R.layout.item_car_move_alarm, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) viewContainer.findViewById(R.id.tv_item_car_move_alarm_title);
			viewHolder.tvTime = (TextView) viewContainer.findViewById(R.id.tv_item_car_move_alarm_time);
			viewHolder.tvLocation = (TextView) viewContainer.findViewById(R.id.tv_item_car_move_alarm_location);
			viewHolder.tvType = (TextView) viewContainer.findViewById(R.id.tv_item_car_move_alarm_type);
			viewHolder.tvLatitude = (TextView) viewContainer.findViewById(R.id.tv_item_car_move_alarm_latitude);
			viewContainer.setTag(viewHolder);
		}
		// The occurrence time appears twice in the headline, once in brackets and once inside the
		// sentence: "[t] 您的车辆于t发生异常移位, 请确认是否被盗".
		String s = "[" + data.get(position).getOccurTime() + "]";
		String s1 = " 您的车辆于" + data.get(position).getOccurTime() +"发生异常移位, 请确认是否被盗";
		viewHolder.tvTitle.setText(s + s1);
		// Both branches set a colour, so a recycled row that was red for an earlier record gets
		// the default colours back; the time field's colour list stands in for the default.
		if(!data.get(position).isIsPush())
		{
			viewHolder.tvTitle.setTextColor(Color.parseColor("#FF0000"));
		}else{
			viewHolder.tvTitle.setTextColor(viewHolder.tvTime.getTextColors());
		}
		
		viewHolder.tvTime.setText(data.get(position).getOccurTime());
		viewHolder.tvLocation.setText(data.get(position).getLocation());
		// GPS wins whenever the flag is 1; otherwise a non-zero corrected latitude shows "LBS";
		// with flag 0 and latitude 0 the label is blank.
		if(data.get(position).getIsGPS() == 1){
			viewHolder.tvType.setText("GPS");
		}else if(data.get(position).getLatitude_Correct() != 0){//LBS
			viewHolder.tvType.setText("LBS");
		}else{
			viewHolder.tvType.setText("");
		}
		// Latitude and longitude are joined with ", " in their default number-to-string form.
		viewHolder.tvLatitude.setText(data.get(position).getLatitude_Correct() + ", " + data.get(position).getLongitude_Correct());
		
		return viewContainer;
	}
	
	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvLocation;
		TextView tvType;
		TextView tvLatitude;
	}
	

}
