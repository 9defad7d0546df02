/*
 * Binds trips to item_drive rows showing a 1-based number, time text with driving score, and start
 * and stop places. The value set through setType chooses the time format: 0 shows full start and
 * stop times, 1 only the start date, any other value start and stop dates. getView reads type on
 * every bind, so rows already drawn keep their old format until rebound. Recycled rows reuse the
 * ViewHolder kept in their view tag.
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

public class DriveAdapter extends BaseAdapter {

	private Context context;
	private List<DriveListEntity> data;
	private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	/**
	 * Defaults to 0 when never set, giving the full start-to-stop format.
	 */
	private int type;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param data
	 */
	public DriveAdapter(Context context, List<DriveListEntity> data) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
		if (convertView != null)
			viewHolder = (ViewHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.item_drive, null);
			viewHolder = new ViewHolder();
			viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tv_item_drive_no);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_drive_time);
			viewHolder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_item_drive_time2);
			viewHolder.tvBegin = (TextView) convertView.findViewById(R.id.tv_item_drive_begin);
			viewHolder.tvend = (TextView) convertView.findViewById(R.id.tv_item_drive_end);

			convertView.setTag(viewHolder);
		}
		viewHolder.tvNo.setText(position + 1 + ".");
		// Type 0 shows the whole start time, and "至" plus the whole stop time and score, without
		// shortening.
		if (type == 0) {
			viewHolder.tvTime.setText(data.get(position).getStartTime());
			viewHolder.tvTime2.setText("至" + data.get(position).getStopTime()
					+" 驾驶得分"+ data.get(position).getScore() + "分");
		} else if (type == 1) {
			// Keeps the first 10 characters, e.g. "YYYY-MM-DD hh:mm" becomes "YYYY-MM-DD"; a null
			// value or one of 10 characters or fewer, even exactly 10, shows blank.
			if (data.get(position).getStartTime()!=null&&data.get(position).getStartTime().length()>10) {
				viewHolder.tvTime.setText(data.get(position).getStartTime().substring(0, 10));
			} else {
				viewHolder.tvTime.setText("");
			}
			viewHolder.tvTime2.setText("驾驶得分"  + data.get(position).getScore()+ "分");
		} else {
			if (data.get(position).getStartTime()!=null&&data.get(position).getStartTime().length()>10) {
				viewHolder.tvTime.setText(data.get(position).getStartTime().substring(0, 10));
			} else {
				viewHolder.tvTime.setText("");
			}

			// Without a usable stop time only the score is shown, dropping the "至" part.
			if (data.get(position).getStopTime()!=null&&data.get(position).getStopTime().length()>10) {
				viewHolder.tvTime2.setText("至" + data.get(position).getStopTime().substring(0, 10)+ "驾驶得分"+ data.get(position).getScore() + "分");
			} else {
				viewHolder.tvTime2.setText("驾驶得分"+ data.get(position).getScore() + "分");
			}
		}

		viewHolder.tvBegin.setText(data.get(position).getStartPlace());
		viewHolder.tvend.setText(data.get(position).getStopPlace());
		return convertView;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		TextView tvNo;
		TextView tvTime;
		TextView tvTime2;
		TextView tvBegin;
		TextView tvend;
	}

}
