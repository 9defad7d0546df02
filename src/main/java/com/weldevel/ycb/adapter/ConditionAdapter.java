/*
 * Shows the car check items, one row per entry. An abnormal item gets a row with an abnormal icon,
 * the concatenated codes of all faults and a value that opens MAlarmNew when tapped. A normal item
 * is looked up by its display name in ItemName to pick one of four system layouts. Each call
 * inflates a new view and ignores the one passed in, so a row of one layout is never reused for an
 * item needing another.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.activity.MAlarmNew;
import com.weldevel.ycb.entity.CarExaEntity;
import com.weldevel.ycb.entity.FaultEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 爱车状况列表
 */
public class ConditionAdapter extends BaseAdapter {
	private Context context;
	private List<CarExaEntity.CarExaDtlEntity> data;
	private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	/**
	 * Only these four names are known to the normal branch; any other name gets null from get, and
	 * unboxing it in the switch throws NullPointerException.
	 */
	private HashMap<String, Integer> ItemName = new HashMap<String, Integer>();
	private static final int DPXT = 1;// 底盘系统
	private static final int DLXT = 2;// 动力系统
	private static final int CSXT = 3;// 车身系统
	private static final int TXXT = 4;// 通讯系统
	/**
	 * Supplies the codes shown on abnormal rows; null or empty gives an empty code text.
	 */
	private List<FaultEntity> dataFault;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param data
	 */
	public ConditionAdapter(Context context, List<CarExaEntity.CarExaDtlEntity> data,
			List<FaultEntity> dataFault) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);

		ItemName.put("底盘系统", DPXT);
		ItemName.put("动力系统", DLXT);
		ItemName.put("车身系统", CSXT);
		ItemName.put("通讯系统", TXXT);

		this.dataFault = dataFault;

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
	public View getView(final int position, View view, ViewGroup paramViewGroup) {

		// An abnormal item takes this branch whatever its name, so the name lookup only matters
		// for normal items.
		if (data.get(position).isIsNormal() == false) {
			// Shadows the field and is never stored in a tag; it only carries the views to
			// setIntent.
			ViewHolder viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_car_condition, null);
			viewHolder.tvItem = (TextView) view
					.findViewById(R.id.tv_item_condition_item);
			viewHolder.tvValue = (TextView) view
					.findViewById(R.id.tv_item_condition_value);
			viewHolder.ivAb = (ImageView) view
					.findViewById(R.id.tv_item_car_condition_icon);
			viewHolder.tvItem.setText((position + 1) + "."
					+ data.get(position).getItemName());
			// Every abnormal row shows the same codes, those of all faults in dataFault, not just
			// this item's.
			viewHolder.tvValue.setText("故障码     " + getFCodes() + "   详情>>");

			viewHolder.ivAb.setBackgroundResource(R.drawable.abnormal);
			setIntent(viewHolder);

		} else {

			String itemName = data.get(position).getItemName();

			// DPXT and DLXT use dedicated layouts holding only the numbered name; CSXT and TXXT
			// reuse item_car_condition with relativeLayout_value hidden, so only the name is set.
			switch (ItemName.get(itemName)) {
			case DPXT:
				view = mInflater.inflate(
						R.layout.item_car_condition20141106_dpxt, null);
				TextView dpxtName = (TextView) view
						.findViewById(R.id.tv_item_condition_item);
				dpxtName.setText((position + 1) + "." + itemName);
				break;
			case DLXT:
				view = mInflater.inflate(
						R.layout.item_car_condition20141106_dlxt, null);
				TextView dlxtName = (TextView) view
						.findViewById(R.id.tv_item_condition_item);
				dlxtName.setText((position + 1) + "." + itemName);
				break;
			case CSXT:
				view = mInflater.inflate(R.layout.item_car_condition, null);
				TextView tvItem2 = (TextView) view
						.findViewById(R.id.tv_item_condition_item);
				tvItem2.setText((position + 1) + "."
						+ data.get(position).getItemName());
				RelativeLayout layout2 = ((RelativeLayout) view
						.findViewById(R.id.relativeLayout_value));
				layout2.setVisibility(android.view.View.GONE);

				break;
			case TXXT:
				view = mInflater.inflate(R.layout.item_car_condition, null);
				RelativeLayout layout = ((RelativeLayout) view
						.findViewById(R.id.relativeLayout_value));
				layout.setVisibility(android.view.View.GONE);
				TextView tvItem = (TextView) view
						.findViewById(R.id.tv_item_condition_item);
				tvItem.setText((position + 1) + "."
						+ data.get(position).getItemName());

				break;
			}

		}

		return view;
	}

	/**
	 * 设置意图
	 * 
	 * @param viewHolder
	 */
	private void setIntent(ViewHolder viewHolder) {
		// Opens MAlarmNew with check set to true; which item was tapped is not passed.
		viewHolder.tvValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MAlarmNew.class);
				intent.putExtra("check", true);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 获取故障码
	 * 
	 * @return
	 */
	private String getFCodes() {
		// Codes are appended with no separator, e.g. codes A1 and B2 show as "A1B2".
		StringBuilder sb = new StringBuilder();
		if (dataFault != null && dataFault.size() > 0) {
			for (int i = 0; i < dataFault.size(); i++) {
				sb.append(dataFault.get(i).getFCode());
			}
		}
		return sb.toString();
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		TextView tvItem;
		TextView tvValue;
		ImageView ivAb;

	}

}
