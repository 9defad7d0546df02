/*
 * Shows a paged list of move alarms for the current user and car, loaded from a web service.
 * onCreate binds the views, asks for page 1 and sets up the title bar. Each request runs through
 * HttpThread and comes back to handler with what 0. A non-empty page is appended to data, advances
 * alarmIndex and refreshes the adapter. The scroll listener asks for the next page when the user
 * stops scrolling on the last row, and keeps doing so until a page comes back empty.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.MoveAlarmAdapter;
import com.weldevel.ycb.entity.MAlarmEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MoveAlarm extends Activity
{
	private TextView tvOccurtime;

	private TextView tvJW;

	private TextView tvLocation;

	private ListView lvMalarm;

	private MyProgressDialog dialog;

	/**
	 * Sent as the "Start" argument. It begins at 1 and rises by one after each non-empty page, so
	 * the next request asks for the following page.
	 */
	private int alarmIndex = 1;

	private int failureIndex = 1;

	private List<MAlarmEntity> data;

	private MoveAlarmAdapter adapter;

	/**
	 * Set to false once a reply with ResultFlag 0 carries an empty list. After that, reaching the
	 * bottom shows a toast instead of sending another request.
	 */
	private boolean alarmScorlable = true;

	/**
	 * Index of the last row on screen, updated by onScroll. For example, a first visible row of 12
	 * with 8 rows visible gives 12 + 8 - 1 = 19.
	 */
	private int visibleLastIndex = 0;

	public int visibleItemCount1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_move_alarm);

		initView();
		initData();
		initTop();
	}

	private void initView()
	{
		this.tvOccurtime = (TextView) findViewById(R.id.tv_move_alarm_occur_time);
		this.tvJW = (TextView) findViewById(R.id.tv_move_alarm_jw);
		this.tvLocation = (TextView) findViewById(R.id.tv_move_alarm_location);

		this.lvMalarm = (ListView) findViewById(R.id.lv_move_alarm_result);
	}

	private void initData()
	{
		data = new ArrayList<MAlarmEntity>();
		getAlarmLog(alarmIndex);

		lvMalarm.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
				// A load needs scrolling to be idle, the last row of the adapter to be visible and
				// at least 20 items already loaded. With 20 items, itemsLastIndex is 19, so
				// visibleLastIndex must also be 19.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
					&& data != null && data.size() > 19)
				{
					if (alarmScorlable)
					{
						getAlarmLog(alarmIndex);
					}
					else
					{
						Toast.makeText(MoveAlarm.this, "无更多数据", Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				visibleItemCount1 = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		lvMalarm.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
			}
		});
	}

	@Override
	public void finish()
	{

		super.finish();
	}

	private void initTop()
	{
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.linear_title_top_back);

		backLayout.setVisibility(View.VISIBLE);

		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
	}

	public void setTextView(MAlarmEntity fault)
	{
		tvOccurtime.setText(fault.getOccurTime());
		// Shows the corrected latitude and longitude as "(lat , lon)".
		tvJW.setText("(" + fault.getLatitude_Correct() + " , " + fault.getLongitude_Correct() + ")");
		tvLocation.setText(fault.getLocation());
	}

	private void getAlarmLog(int index)
	{
		String nameSpace = getString(R.string.webservice_namespace);
		String methodName = "GetMoveAlarm";
		String path = "http://api.example/Service/MobileAPI.asmx";
		String[] columns = new String[] { "UserID", "Tid", "Start" };
		String[] args = new String[] { TabHostActivity.user.getUserID() + "", TabHostActivity.car.getTermSerial(),
				index + "" };
		// columns and args are paired by position. setWhatSign(0) makes the reply arrive as case 0
		// in handler.
		HttpThread webserivce = new HttpThread(nameSpace, methodName, path, handler, columns, args, null);
		webserivce.setWhatSign(0);
		webserivce.doStart(handler);

		// The dialog is created only when absent. The handler dismisses it and sets it to null, so
		// each request builds a fresh one.
		if (dialog == null)
		{
			dialog = new MyProgressDialog(this);
			dialog.setMessage("加载中");
		}

		dialog.show();

	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// Dismissing first closes the dialog on every outcome of case 0, including a
					// timeout or a reply that fails to parse.
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}

					String result = msg.getData().getString("result");

					JSONTokener jsonParserFirst = new JSONTokener(result);
					int resultType = 2;
					String resultMsg = "";
					// "timeout" is a plain marker, not JSON. If parsing fails, resultType stays 2
					// and nothing is added to the list.
					if (!result.equals("timeout"))
					{
						try
						{
							JSONObject entityFirst = (JSONObject) jsonParserFirst.nextValue();
							resultType = entityFirst.getInt("ResultFlag");
							resultMsg = entityFirst.getString("ResultMsg");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					if (result.equals("timeout"))
					{
						Toast.makeText(MoveAlarm.this, "连接超时", Toast.LENGTH_SHORT).show();
						if (dialog != null)
						{
							dialog.dismiss();
							dialog = null;
						}

						break;
					}

					// Only ResultFlag 0 is handled. Any other flag, or a parse failure that leaves
					// the value at 2, changes nothing and shows no message.
					if (resultType == 0)
					{
						List<MAlarmEntity> temp = (List<MAlarmEntity>) JsonUtil.jsonToList(resultMsg,
								new TypeToken<List<MAlarmEntity>>()
								{
								}.getType());

						if (temp != null && temp.size() > 0)
						{

							// Pages accumulate in one list. The header always shows data.get(0),
							// which is the first row of the first page.
							data.addAll(temp);

							alarmIndex++;
							setTextView(data.get(0));

							// The adapter is created on the first non-empty page and bound to the
							// same data list. Later pages only need notifyDataSetChanged.
							if (adapter == null)
							{
								adapter = new MoveAlarmAdapter(MoveAlarm.this, data);
								lvMalarm.setAdapter(adapter);
							}
							else
							{
								adapter.notifyDataSetChanged();
							}

						}
						else
						{
							alarmScorlable = false;
						}
					}

					break;
				default:
					break;
			}
		}
	};
}
