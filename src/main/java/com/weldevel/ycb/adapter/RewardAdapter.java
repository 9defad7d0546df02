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
	private ViewHolder viewHolder;

	public RewardAdapter(List<RewardEntity> data, Context context) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Recycles the row view: a passed-in view already carries its ViewHolder as its tag, and a new
	 * view is inflated and tagged only when none is given.
	 */
	public View getView(int arg0, View arg1, ViewGroup parent) {
		if (arg1 != null) {
			viewHolder = (ViewHolder) arg1.getTag();
		} else {
			arg1 = mInflater.inflate(R.layout.item_reward, null);
			viewHolder = new ViewHolder();
			viewHolder.tvItemName = (TextView) arg1
					.findViewById(R.id.tv_item_reward_item);
			viewHolder.tvTime = (TextView) arg1
					.findViewById(R.id.tv_item_reward_time);
			viewHolder.tvType = (TextView) arg1
					.findViewById(R.id.tv_item_reward_type);
			arg1.setTag(viewHolder);
		}

		// The prize name must be non-null. A "未中奖" entry shows only its name; any other entry gets
		// a space and the prize content after it.
		if (data.get(arg0).getPraisename().equals("未中奖")) {
			viewHolder.tvTime.setText(data.get(arg0).getPraisename());
		} else {
			viewHolder.tvTime.setText(data.get(arg0).getPraisename() + " "
					+ data.get(arg0).getPraisecontent());
		}
		// Concatenating with "" turns a null time into the text "null" instead of throwing.
		viewHolder.tvItemName.setText(data.get(arg0).getTime() + "");

		// The prize type must be non-null. Every value other than "zcyl" shows as 月月有奖, including
		// unknown ones.
		if (data.get(arg0).getPrizeType().equals("zcyl")) {
			viewHolder.tvType.setText("注册有礼");
		} else {
			viewHolder.tvType.setText("月月有奖");
		}
		return arg1;
	}

	class ViewHolder {
		TextView tvItemName, tvTime, tvType;
	}

}
