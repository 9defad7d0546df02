/*
 * Binds a list of trip records to list rows, each with two time labels and four highlighted
 * figures: distance, fuel used, fuel cost and fuel used per hundred kilometres. getView reuses
 * recycled rows through a ViewHolder kept as the row tag, then setData fills that holder from one
 * entity. getTime turns the start and stop strings into the two labels in the way the TimeFormat
 * given to the constructor selects. setTextStr enlarges and colours the number inside each label.
 * The list is stored as given, not copied, and getCount, getItem and getView all index into it.
 */
package com.weldevel.ycb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.activity.DriveList20141106;
import com.weldevel.ycb.constants.YcbConstant;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.util.ValueUtil;

import java.util.List;

/**
 * 行程列表
 */
public class DriveAdapter20141106 extends BaseAdapter{
	private static final String TAG = "DriveAdapter20141106";

	private Context context;
	private LayoutInflater mInflater;
	private List<DriveListEntity> data;

	private ViewHolder viewHolder;

	private int type;

	/**
	 * Fixed at construction; getTime switches on it to decide how each row's start and stop
	 * strings become the two labels.
	 */
	private DriveList20141106.TimeFormat m_timeFormat;

	public DriveAdapter20141106(Context context, List<DriveListEntity> data, DriveList20141106.TimeFormat timeFormat) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.data = data;
		m_timeFormat = timeFormat;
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
		// A recycled row already carries its ViewHolder as the tag, so the six findViewById
		// lookups run only once for each inflated row.
		if(convertView != null)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_drive_20141106, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_first);
			viewHolder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_time_sec);
			viewHolder.tv_mile = (TextView) convertView.findViewById(R.id.tv_mile);
			viewHolder.tv_oil_cost = (TextView) convertView.findViewById(R.id.tv_oil_cost);
			viewHolder.tv_oilCostPerMile = (TextView) convertView.findViewById(R.id.tv_oilCostPerMile);
			viewHolder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
			convertView.setTag(viewHolder);
		}
		// setData rewrites every shown field, so no text from the position the recycled row last
		// showed is left behind.
		DriveListEntity entity = data.get(position);
		setData(viewHolder, entity);

		return convertView;
	}

	/**
	 * 设置数据
	 * @param viewHolder
	 * @param data
	 */
	private void setData(ViewHolder viewHolder, DriveListEntity data) {

		// Index 0 goes to the first label and index 1 to the second; for day, month and year
		// formats the second is an empty string, so that label shows blank.
		String[] timeResult = getTime(data.getStartTime(), data.getStopTime(),
				m_timeFormat);


		viewHolder.tvTime.setText(timeResult[0]);//出行日期
		viewHolder.tvTime2.setText(timeResult[1]);//出行时间段

		setTextStr("行驶"+data.getCurMileage()+"公里", viewHolder.tv_mile);

		setTextStr("耗油"+data.getFuelCon()+"升", viewHolder.tv_oil_cost);

		// The cost is litres times YcbConstant.GasPrice, turned into a string and passed through
		// ValueUtil.getValueWithTwoDigit before the unit is appended.
		setTextStr("油费" + ValueUtil.getValueWithTwoDigit(data.getFuelCon() * YcbConstant.GasPrice + "") + "元", viewHolder.tv_cost);
		
		Double fuelCon = data.getFuelCon();
		Double curMileage = data.getCurMileage();
		// Litres per hundred kilometres: 6 litres over 80 km gives (6 / 80) * 100 = 7.5.
		Double avgFuelConPerHundred = ((fuelCon / curMileage) * 100);

		setTextStr("油耗"+ ValueUtil.getValueWithTwoDigit(avgFuelConPerHundred + "")+"升/百公里", viewHolder.tv_oilCostPerMile);


	}

	/**
	 * Finds the number in str with ValueUtil.getFloatValue and locates its first occurrence with
	 * indexOf; for "行驶12.5公里", if that returns "12.5", start is 2 and end is 6.
	 */
	private void setTextStr(String str,TextView tv){
		String strNum = ValueUtil.getFloatValue(str);
		int start = str.indexOf(strNum);
		int end = start + strNum.length();
		SpannableString result = new SpannableString(str);
		// The size span (32 pixels) and the colour span cover the same start-to-end range, so only
		// the number is enlarged and coloured while the words around it keep the TextView's own
		// style.
		result.setSpan(new AbsoluteSizeSpan(32), start, end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		//设置文字颜色
		result.setSpan(new ForegroundColorSpan(Color.parseColor("#17c5e3")), start, end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(result);
	}

	class ViewHolder{
		TextView tvTime;
		TextView tvTime2;
		TextView tv_mile;
		TextView tv_oil_cost;
		TextView tv_oilCostPerMile;
		TextView tv_cost;
	}


	/**
	 * Builds the two row labels from start and stop strings of the form "yyyy-MM-dd HH:mm:ss"; the
	 * month and year cases need only the leading year and month fields of the start string.
	 */
	private String[] getTime(String startStr, String endStr, DriveList20141106.TimeFormat format){
		String str[] = new String[2];

		switch (format) {
			case TimePeriodFormat :

				// Splits date from time on the single space, then splits the time on ':' so that
				// seconds can be dropped; 08:30:45 to 09:15:10 gives "08:30-09:15".
				String[] startDateStr = startStr.split(" ");
				String[] endDateStr = endStr.split(" ");

				String[] timeFirst = startDateStr[1].split(":");
				String[] timeSec = endDateStr[1].split(":");


				str[0] = dateToCh(startDateStr[0].split("-"));
				str[1] = timeFirst[0]+":"+timeFirst[1] + "-" + timeSec[0]+":"+timeSec[1];
				break;
			case DayPeriodFormat :
				// A day row uses only the start date; the stop string is not read.
				str[0] = dateToCh(startStr.split(" ")[0].split("-"));
				str[1] = "";
				break;
			case WeekPeriodFormat :
				// A week row shows the start date in the first label and the stop date in the
				// second, both in full.
				String[] startWeekDate = startStr.split(" ");
				String[] endWeekDate = endStr.split(" ");
				str[0] = dateToCh(startWeekDate[0].split("-"));
				str[1] = dateToCh(endWeekDate[0].split("-"));
				break;
			case MonthPeriodFormat :
				// Splitting the whole string on '-' leaves the year in part 0 and the month in
				// part 1, so "yyyy-MM-dd ..." yields "yyyy年MM月".
				String[] startMonthDate = startStr.split("-");
				str[0] = startMonthDate[0] + "年" +startMonthDate[1] + "月";
				str[1] = "";
				break;
			case YearPeriodFormat :
				String[] startYearDate = startStr.split("-");
				str[0] = startYearDate[0] + "年";
				str[1] = "";
				break;
		}

		return str;
	}

	/**
	 * Needs at least three parts; joins year, month and day with 年, 月 and 日 as written, so leading
	 * zeros are kept: "2000","01","05" gives "2000年01月05日".
	 */
	private String dateToCh(String[] strs){
		return strs[0] + "年" + strs[1] + "月" + strs[2] + "日";
	}


}
