/*
 * Binds a list of reward records to list rows, reusing recycled views and caching their three text
 * views in a holder stored as each view's tag. Each row shows the prize text, the time and a label
 * for the prize type.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.RewardEntity;

import java.util.List;

/**
 * 中奖记录列表adapter
 */
public class RewardAdapter extends BaseAdapter {
	private Context context;
	private List<RewardEntity> data;
	private LayoutInflater mInflater;
	/**
	 * Holder for the row being bound; each getView call sets it before use.
	 */
	private ViewHolder viewHolder;

	public RewardAdapter(List<RewardEntity> data, Context context) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view already carries its holder as a tag, so only a new view is inflated and
	 * searched with findViewById.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_reward, null);
			viewHolder = new ViewHolder();
			viewHolder.tvItemName = (TextView) convertView
					.findViewById(R.id.tv_item_reward_item);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_reward_time);
			viewHolder.tvType = (TextView) convertView
					.findViewById(R.id.tv_item_reward_type);
			convertView.setTag(viewHolder);
		}

		// Prize name and type must not be null, since equals is called on them. A no-prize name is
		// shown alone; any other name becomes name, space, content, so name A with content B shows
		// "A B".
		if (data.get(position).getPraisename().equals("未中奖")) {
			viewHolder.tvTime.setText(data.get(position).getPraisename());
		} else {
			viewHolder.tvTime.setText(data.get(position).getPraisename() + " "
					+ data.get(position).getPraisecontent());
		}
		viewHolder.tvItemName.setText(data.get(position).getTime() + "");

		// Only the type zcyl gets the first label; every other type gets the second.
		if (data.get(position).getPrizeType().equals("zcyl")) {
			viewHolder.tvType.setText("注册有礼");
		} else {
			viewHolder.tvType.setText("月月有奖");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvItemName, tvTime, tvType;
	}

}
