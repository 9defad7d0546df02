/*
 * Binds violation log records to rows showing the date, the description, the address, the fine and
 * the score. Rows are recycled through a ViewHolder stored as the view tag, and each bind rewrites
 * those five fields from the record at its position.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.ViolateLogsEntity;

import java.util.List;

public class IllegalAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<ViolateLogsEntity> data;
	
	private ViewHolder viewHolder;

	/**
	 * Takes the list first and the context second, the reverse of the other adapters here.
	 */
	public IllegalAdapter(List<ViolateLogsEntity> data, Context context) {
		this.data = data;
		this.context = context;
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
	public View getView(int position, View viewCotainer, ViewGroup parent) {
		
		// A recycled row already holds its ViewHolder as the tag, so the child lookups run only
		// when a row is inflated.
		if(viewCotainer != null)
		{
			viewHolder = (ViewHolder) viewCotainer.getTag();
		} else {
			viewCotainer = mInflater.inflate(R.layout.item_car_illegal, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) viewCotainer.findViewById(R.id.tv_item_illegal_time);
			viewHolder.tvItem = (TextView) viewCotainer.findViewById(R.id.tv_item_illegal_item);
			viewHolder.tvNo = (TextView) viewCotainer.findViewById(R.id.tv_item_illegal_no);
			viewHolder.tvFine = (TextView) viewCotainer.findViewById(R.id.tv_item_illegal_fine);
			viewHolder.tvScore = (TextView) viewCotainer.findViewById(R.id.tv_item_illegal_score);
			viewHolder.tvLocation = (TextView) viewCotainer.findViewById(R.id.tv_item_illegal_location);
			viewCotainer.setTag(viewHolder);
		}
		viewHolder.tvTime.setText(data.get(position).getViolateDate());
		// Joining with "" hands setText a String, so a numeric value is shown as text and never
		// taken as a string resource id.
		viewHolder.tvFine.setText(""+data.get(position).getFines());
		viewHolder.tvScore.setText(""+data.get(position).getScore());
		viewHolder.tvItem.setText(data.get(position).getViolateInfo());
		viewHolder.tvLocation.setText(data.get(position).getViolateAddress());

		return viewCotainer;
	}

	/**
	 * Holds the row's child views; each is found once at inflation and reused while the row is
	 * recycled.
	 */
	class ViewHolder {
		TextView tvTime;//违法时间
		TextView tvNo;//违法编号
		TextView tvLocation;//违法位置
		TextView tvCharge;
		TextView tvItem;//违法事项
		TextView tvFine;//罚款
		TextView tvScore;
	}
}
