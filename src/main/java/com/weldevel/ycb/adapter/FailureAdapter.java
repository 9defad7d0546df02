/*
 * Binds fault records to rows showing the current car's number, a code, the occurrence and clear
 * times and, once a clear time exists, the hours between the two. Both timestamps must match
 * "yyyy-MM-dd HH:mm:ss" for the shared SimpleDateFormat to parse them; otherwise the hours label
 * stays empty. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.FaultEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FailureAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	private List<FaultEntity> data;
	
	private ViewHolder viewHolder;

	/**
	 * Built once in the constructor and reused for every row, so both times on each row are parsed
	 * with the same pattern.
	 */
	private SimpleDateFormat sdf;
	private Calendar ca;
	
	public FailureAdapter(Context context, List<FaultEntity> data) {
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
			viewContainer = mInflater.inflate(R.layout.item_car_failure, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_title);
			viewHolder.tvTime = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_time);
			viewHolder.tvTime2 = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_time2);
			viewHolder.tvTime3 = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_time3);
			viewHolder.tvNo = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_no);
			viewHolder.tvDetail = (TextView) viewContainer.findViewById(R.id.tv_item_car_failure_no_detail);
			viewContainer.setTag(viewHolder);
		}

		// The title comes from the static TabHostActivity.car, so every row shows the same car
		// number.
		viewHolder.tvTitle.setText(TabHostActivity.car.getCarNo());
		viewHolder.tvNo.setText(data.get(position).getFCode());
		viewHolder.tvTime.setText(data.get(position).getOccurTime());
		viewHolder.tvTime3.setText(data.get(position).getClearTime());
		// Cleared first so a recycled row never keeps the previous record's hours when this record
		// has no clear time or a time fails to parse.
		viewHolder.tvTime2.setText("");
		if (data.get(position).getClearTime()!=null && !data.get(position).getClearTime().equals("")) {
			try {
				Date d1 = sdf.parse(data.get(position).getClearTime());
				Date d2 = sdf.parse(data.get(position).getOccurTime());
				// The difference is in milliseconds; dividing by 3.6E06 (milliseconds per hour)
				// gives hours, so 90 minutes, 5,400,000 ms, becomes 1.5 and shows "1.5时".
				long diff = d1.getTime()-d2.getTime();//这样得到的差值是毫秒级别
				double tt = diff / 3.6E06;
				Log.e("fa", ""+d1.getTime());
				Log.e("fa", ""+d2.getTime());
				Log.e("fa", ""+(d1.getTime()-d2.getTime()));
				Log.e("fa", ""+tt);
				// A negative span, with the clear time before the occurrence time, leaves the
				// label empty.
				if (tt>=0.0)
					viewHolder.tvTime2.setText(""+String.format("%.1f", tt)+"时");
				Log.e("http get", ""+tt);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return viewContainer;
	}
	
	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvTime2;
		TextView tvTime3;
		TextView tvNo;
		TextView tvDetail;
	}

}
