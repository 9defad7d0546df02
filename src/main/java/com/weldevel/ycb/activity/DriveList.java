/*
 * Shows a vehicle's driving records in one ListView behind four tabs: single trips, plus day, week
 * and month summaries. Each tab keeps its own list, adapter, next page number and more-pages flag.
 * A tab click either reattaches that tab's cached adapter or requests page 1. Requests go out
 * through HttpThread tagged 0 to 3, and the single Handler routes each reply by that tag, reads
 * the ResultFlag/ResultMsg JSON envelope, appends the page and creates or refreshes the adapter.
 * Scrolling to the last row while the list is idle asks for the next page of the showing tab.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.weldevel.ycb.adapter.DriveAdapter;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Nothing is restored from the saved Bundle, so every field below starts fresh in each onCreate
 * and the trip list is fetched again.
 */
public class DriveList extends Activity {
	private TextView tvNormal, tvDay, tvWeek, tvMonth;
	/**
	 * One progress dialog serves every request. Whichever request starts first creates it. The
	 * first reply the handler receives dismisses it and clears the field, even if another request
	 * is still pending.
	 */
	private MyProgressDialog dialog;
	private boolean flag;
	private ListView lvDrive;
	/**
	 * The trip list and its day, week and month counterparts. initData creates each one empty, and
	 * each then grows by appending every non-empty page. Each adapter wraps the same list object,
	 * so appending and then calling notifyDataSetChanged is enough to show new rows.
	 */
	private List<DriveListEntity> data, dataDay, dataWeek, dataMonth;
	private DriveAdapter adapter, adapterDay, adapterWeek, adapterMonth;
	/**
	 * Next page number to request for each tab. It starts at 1 and rises only when a reply brings
	 * at least one entry, so an empty, failed or timed-out reply leaves it on the same page.
	 */
	private int index = 1, indexDay = 1, indexWeek = 1, indexMonth = 1;
	/**
	 * Whether each tab may ask for another page. A non-empty reply sets it true and an empty reply
	 * sets it false. Once it is false, nothing in this class requests that tab's pages again.
	 */
	private boolean scrollable, scrollableDay, scrollableWeek, scrollableMonth;
	/**
	 * Number of visible rows, copied from the latest onScroll call.
	 */
	public int visibleItemCount1;
	/**
	 * Recomputed on every onScroll as the first visible position plus the visible count minus one.
	 * An empty list gives -1, the same value used for a tab with no adapter.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * indexTv names the tab whose list is attached (0 for trips) and drives item clicks, paging
	 * and the trip reply. indexTv2 only selects which tab resetTextView highlights.
	 */
	private int indexTv, indexTv2;// 1表示天，2表示周，3表示月
	/**
	 * Static, so every instance shares it. This class only ever sets it to true: once in initData
	 * and again in finish.
	 */
	public static boolean isClosed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_drive_list);
		// initView runs first so that lvDrive and the tab listeners exist before initData starts
		// the request whose reply fills the list.
		initView();
		initData();
		initTop();
	}

	private void initView() {
		tvNormal = (TextView) findViewById(R.id.tv_drive_list_normal);
		tvDay = (TextView) findViewById(R.id.tv_drive_list_day);
		tvWeek = (TextView) findViewById(R.id.tv_drive_list_week);
		tvMonth = (TextView) findViewById(R.id.tv_drive_list_month);
		tvNormal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				indexTv2 = 0;
				resetTextView();
				// The trip adapter is rebuilt over data only when switching here from another tab
				// while trips are loaded. If no adapter exists yet, one is built even over an
				// empty list.
				if (adapter == null) {
					indexTv = 0;
					adapter = new DriveAdapter(DriveList.this, data);
					lvDrive.setAdapter(adapter);
				} else {
					if (data != null && data.size() > 0) {
						if (indexTv != 0) {
							indexTv = 0;
							adapter = new DriveAdapter(DriveList.this, data);
							lvDrive.setAdapter(adapter);
						}
					}
				}
			}
		});
		tvDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				indexTv2 = 1;
				resetTextView();
				// Clicking the tab that is already showing does nothing. A cached day list is
				// shown again without a request. Otherwise the list is emptied and page 1 is
				// requested, and the response installs the adapter.
				if (indexTv != 1) {
					indexTv = 1;
					if (dataDay != null && dataDay.size() > 0) {
						lvDrive.setAdapter(adapterDay);
					} else {
						lvDrive.setAdapter(null);
						getDriveDayList(1);
					}
				}
			}
		});
		tvWeek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				indexTv2 = 2;
				resetTextView();
				// Follows the same rule as the day tab: cached week entries are reattached,
				// otherwise the list is cleared and week page 1 is requested.
				if (indexTv != 2) {
					indexTv = 2;
					if (dataWeek != null && dataWeek.size() > 0) {
						lvDrive.setAdapter(adapterWeek);
					} else {
						lvDrive.setAdapter(null);
						getDriveWeekList(1);
					}
				}
			}
		});
		tvMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				indexTv2 = 3;
				resetTextView();
				// Follows the same rule for months, using iDateType 3.
				if (indexTv != 3) {
					indexTv = 3;
					if (dataMonth != null && dataMonth.size() > 0) {
						lvDrive.setAdapter(adapterMonth);
					} else {
						lvDrive.setAdapter(null);
						getDriveMonthList(1);
					}
				}
			}
		});
		lvDrive = (ListView) findViewById(R.id.lv_drive);
		lvDrive.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				// Opens the detail screen for the tapped row, taking the entry from the attached
				// tab's list. pos indexes that list directly because the adapter wraps the same
				// list. The summary tabs also pass time=1.
				Intent intent = new Intent(DriveList.this, DriveInfoDetail20141106.class);
				intent.putExtra("flag", true);
				switch (indexTv) {
				case 0:
					intent.putExtra("driveDetailInfo", data.get(pos));
					startActivity(intent);
					break;
				case 1:
					intent.putExtra("driveDetailInfo", dataDay.get(pos));
					intent.putExtra("time", 1);
					startActivity(intent);
					break;
				case 2:
					intent.putExtra("driveDetailInfo", dataWeek.get(pos));
					intent.putExtra("time", 1);
					startActivity(intent);
					break;
				case 3:
					intent.putExtra("driveDetailInfo", dataMonth.get(pos));
					intent.putExtra("time", 1);
					startActivity(intent);
					break;
				}
			}
		});
		// 点到底部加载数据
		lvDrive.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Index of the last row in the showing tab's adapter, or -1 when the tab has none.
				// For example, 40 rows give 39.
				int itemsLastIndex;
				switch (indexTv) {
				case 0:
					itemsLastIndex = adapter == null ? -1 : adapter.getCount() - 1; // 数据集最后一项的索引
					break;
				case 1:
					itemsLastIndex = adapterDay == null ? -1 : adapterDay.getCount() - 1;
					break;
				case 2:
					itemsLastIndex = adapterWeek == null ? -1 : adapterWeek.getCount() - 1;
					break;
				case 3:
					itemsLastIndex = adapterMonth == null ? -1 : adapterMonth.getCount() - 1;
					break;
				default:
					itemsLastIndex = adapter == null ? -1 : adapter.getCount() - 1; // 数据集最后一项的索引
					break;
				}
				// Paging happens only when scrolling has stopped with the final row in view.
				// Example: 20 rows, first visible 14 and 6 visible give visibleLastIndex 19, which
				// equals 19, so the next page is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex) {
					switch (indexTv) {
					case 0:
						// A list with fewer than 20 entries counts as complete and never asks for
						// a second page.
						if (data != null && data.size() > 19 && scrollable) {
							getDriveList(index);
							Log.e("scor", "index" + index);
						}
						break;
					case 1:
						if (dataDay != null && dataDay.size() > 19
								&& scrollableDay) {
							getDriveDayList(indexDay);
							Log.e("scor", "index1" + indexDay);
						}
						break;
					case 2:
						if (dataWeek != null && dataWeek.size() > 19
								&& scrollableWeek) {
							getDriveWeekList(indexWeek);
							Log.e("scor", indexWeek + "");
						}
						break;
					case 3:
						if (dataMonth != null && dataMonth.size() > 19
								&& scrollableMonth) {
							getDriveMonthList(indexMonth);
							Log.e("scor", "index3" + indexMonth);
						}
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				DriveList.this.visibleItemCount1 = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	private void initData() {
		isClosed = true;
		data = new ArrayList<DriveListEntity>();
		dataDay = new ArrayList<DriveListEntity>();
		dataWeek = new ArrayList<DriveListEntity>();
		dataMonth = new ArrayList<DriveListEntity>();
		// Only the trip list is fetched at start; each summary list loads the first time its tab
		// is clicked.
		getDriveList(index);
	}

	// 返回键监听
	@Override
	public void finish() {
		// Runs for the title back button in initTop and for any other path that calls finish, such
		// as the default back key handling.
		super.finish();
		isClosed = true;
	};

	// 恢复tab状态
	private void resetTextView() {
		// 恢复tab状态
		tvNormal.setBackgroundResource(R.drawable.tab_left_press);
		// Every tab is painted unselected first, then only the tab named by indexTv2 gets the
		// highlight colour and background. A value outside 0-3 leaves all four tabs unselected.
		tvDay.setBackgroundResource(R.drawable.tab_middle_press);
		tvWeek.setBackgroundResource(R.drawable.tab_middle_press);
		tvMonth.setBackgroundResource(R.drawable.tab_right_press);
		// 恢复字体颜色为白色
		tvNormal.setTextColor(Color.parseColor("#ffffff"));
		tvDay.setTextColor(Color.parseColor("#ffffff"));
		tvWeek.setTextColor(Color.parseColor("#ffffff"));
		tvMonth.setTextColor(Color.parseColor("#ffffff"));
		// 选择状态
		switch (indexTv2) {
		case 0:
			tvNormal.setTextColor(Color.parseColor("#2485cf"));
			tvNormal.setBackgroundResource(R.drawable.tab_left_normal);
			break;
		case 1:
			tvDay.setTextColor(Color.parseColor("#2485cf"));
			tvDay.setBackgroundResource(R.drawable.tab_middle_normal);
			break;
		case 2:
			tvWeek.setTextColor(Color.parseColor("#2485cf"));
			tvWeek.setBackgroundResource(R.drawable.tab_middle_normal);
			break;
		case 3:
			tvMonth.setTextColor(Color.parseColor("#2485cf"));
			tvMonth.setBackgroundResource(R.drawable.tab_right_normal);
			break;
		}
	}

	// 获取车主驾驶数据列表
	private void getDriveList(int start) {
		// Requests page start of the trip list for the current terminal and user, with IsShowShort
		// sent as false. Tag 0 routes the reply to the trip case of handler. The dialog is reused
		// if it is still open, otherwise it is built again because the handler clears it after
		// each reply.
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriveList";
		String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
		String[] params = { "Tid", "Uid", "start", "IsShowShort" };
		String[] values = { TabHostActivity.car.TermSerial,
				TabHostActivity.user.getUserID() + "", start + "", "false" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(0);
		webservice.doStart(handler);
		if (dialog == null) {
			dialog = new MyProgressDialog(DriveList.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	// 按天
	private void getDriveDayList(int start) {
		// Day summaries call GetDriverFmtList with iDateType 1 and tag 1. The week and month
		// methods below differ only in iDateType and tag, and each tag equals the indexTv value of
		// its tab.
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriverFmtList";
		String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
		String[] params = { "Tid", "start", "iDateType" };
		String[] values = { TabHostActivity.car.TermSerial, start + "", "1" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(1);
		webservice.doStart(handler);
		if (dialog == null) {
			dialog = new MyProgressDialog(DriveList.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	// 按周
	private void getDriveWeekList(int start) {
		// Week summaries use iDateType 2 and tag 2.
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriverFmtList";
		String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
		String[] params = { "Tid", "start", "iDateType" };
		String[] values = { TabHostActivity.car.TermSerial, start + "", "2" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(2);
		webservice.doStart(handler);
		if (dialog == null) {
			dialog = new MyProgressDialog(DriveList.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	// 按月
	private void getDriveMonthList(int start) {
		// Month summaries use iDateType 3 and tag 3.
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriverFmtList";
		String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
		String[] params = { "Tid", "start", "iDateType" };
		String[] values = { TabHostActivity.car.TermSerial, start + "", "3" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(3);
		webservice.doStart(handler);
		if (dialog == null) {
			dialog = new MyProgressDialog(DriveList.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	// 处理Message
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Each reply closes the dialog first, including timeouts and failures, and clears the
			// field so the next request builds a fresh one.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// result is the reply text from HttpThread. The literal "timeout" marks a timed-out
			// call, which skips JSON parsing and shows the timeout toast instead.
			Bundle b = msg.getData();
			String result = b.getString("result");
			JSONTokener jsonParserFirst;
			JSONObject entityFirst;
			// resultType starts at 2, so a reply whose envelope fails to parse is never taken as
			// success (0) and is dropped without a toast.
			int resultType = 2;
			String resultMsg = "";
            jsonParserFirst = new JSONTokener(result);
            if (!result.equals("timeout")) {
                try {
                    entityFirst = (JSONObject) jsonParserFirst.nextValue();
                    resultType = entityFirst.getInt("ResultFlag");
                    resultMsg = entityFirst.getString("ResultMsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
			List<DriveListEntity> temp;
			// msg.what is the tag given to setWhatSign, so each case serves exactly one tab's
			// requests.
			switch (msg.what) {
			case 0:
				if (result.equals("timeout")) {
					Toast.makeText(DriveList.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (resultType == 0) {
						Type _type = new TypeToken<List<DriveListEntity>>() {
						}.getType();
						// ResultMsg carries the page as JSON text, which JsonUtil turns into
						// entities using the TypeToken list type.
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg,_type);
						System.out.println((temp == null ? 0 : temp.size()) + "temp size");
						if (temp != null && temp.size() > 0) {
							// A non-empty page moves the counter to the next page and re-enables
							// paging before the rows are appended.
							index++;
							Log.e("scor", "temp " + index + "  " + temp.toString());
							System.out.println(temp);
							scrollable = true;
							data.addAll(temp);
							Log.e("scor", index + "  " + data.toString());
							System.out.println(data);
							// The trip adapter is created or refreshed only while the trip tab is
							// attached. Otherwise data still grows, and the trip tab click
							// attaches it later.
							switch (indexTv) {
							case 0:
								if (adapter == null) {
									adapter = new DriveAdapter(DriveList.this,
											data);
									lvDrive.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								break;
							case 1:
								break;
							}
						} else {
							// An empty trip page ends trip paging and shows the no-more-data
							// toast.
							scrollable = false;
							Toast.makeText(DriveList.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 1:
	            jsonParserFirst = new JSONTokener(result);
	            if (!result.equals("timeout")) {
	                try {
	                    entityFirst = (JSONObject) jsonParserFirst.nextValue();
	                    resultType = entityFirst.getInt("ResultFlag");
	                    resultMsg = entityFirst.getString("ResultMsg");
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
				if (result.equals("timeout")) {
					Toast.makeText(DriveList.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (resultType == 0) {
						Type _type = new TypeToken<List<DriveListEntity>>() {
						}.getType();
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg, _type);
						System.out.println((temp == null ? 0 : temp.size()) + "temp size");
						if (temp != null && temp.size() > 0) {
							// Day pages are appended the same way. The first non-empty page builds
							// adapterDay with type 1 and attaches it to the list view.
							indexDay++;
							dataDay.addAll(temp);
							scrollableDay = true;
							if (adapterDay == null) {
								adapterDay = new DriveAdapter(DriveList.this,
										dataDay);
								adapterDay.setType(1);
								lvDrive.setAdapter(adapterDay);
							} else {
								adapterDay.notifyDataSetChanged();
							}
						} else {
							scrollableDay = false;
							Toast.makeText(DriveList.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 2:
	            jsonParserFirst = new JSONTokener(result);
	            if (!result.equals("timeout")) {
	                try {
	                    entityFirst = (JSONObject) jsonParserFirst.nextValue();
	                    resultType = entityFirst.getInt("ResultFlag");
	                    resultMsg = entityFirst.getString("ResultMsg");
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
				if (result.equals("timeout")) {
					Toast.makeText(DriveList.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (resultType == 0) {
						Type _type = new TypeToken<List<DriveListEntity>>() {
						}.getType();
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg, _type);
						System.out.println((temp == null ? 0 : temp.size()) + "temp size");
						if (temp != null && temp.size() > 0) {
							// Week pages are appended the same way. The first non-empty page
							// builds adapterWeek with type 2.
							indexWeek++;
							dataWeek.addAll(temp);
							scrollableWeek = true;
							if (adapterWeek == null) {
								adapterWeek = new DriveAdapter(DriveList.this,
										dataWeek);
								adapterWeek.setType(2);
								lvDrive.setAdapter(adapterWeek);
							} else {
								adapterWeek.notifyDataSetChanged();
							}
						} else {
							scrollableWeek = false;
							Toast.makeText(DriveList.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 3:
	            jsonParserFirst = new JSONTokener(result);
	            if (!result.equals("timeout")) {
	                try {
	                    entityFirst = (JSONObject) jsonParserFirst.nextValue();
	                    resultType = entityFirst.getInt("ResultFlag");
	                    resultMsg = entityFirst.getString("ResultMsg");
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
				if (result.equals("timeout")) {
					Toast.makeText(DriveList.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (resultType == 0) {
						Type _type = new TypeToken<List<DriveListEntity>>() {
						}.getType();
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg, _type);
						System.out.println((temp == null ? 0 : temp.size()) + "month temp size");
						if (temp != null && temp.size() > 0) {
							// Month pages are appended the same way. The first non-empty page
							// builds adapterMonth, also with type 2.
							indexMonth++;
							scrollableMonth = true;
							dataMonth.addAll(temp);
							if (adapterMonth == null) {
								adapterMonth = new DriveAdapter(DriveList.this,
										dataMonth);
								adapterMonth.setType(2);
								lvDrive.setAdapter(adapterMonth);
							} else {
								adapterMonth.notifyDataSetChanged();
							}
						} else {
							scrollableMonth = false;
							Toast.makeText(DriveList.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
		}
	};

	private void initTop() {
		// Makes the title back button visible and wires it to finish, which also sets isClosed.
		// The title also shows TabHostActivity's version text.
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DriveList.this.finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
	}

	// 以天算数据平均分
	private void changeDay(List<DriveListEntity> data) {
		// Rebuilds dataDay with one summary per run of consecutive entries whose StartTime shares
		// a day of month. Within a run it sums score, brake, mileage, drive length, speed-up,
		// ZeroLen, fuel and AVGSpeed, keeps the largest MAxSpeed and the smallest rank, then
		// divides score, fuel and AVGSpeed by the run's count. data must not be empty: data.get(0)
		// is read up front and only ParseException is caught.
		dataDay = new ArrayList<DriveListEntity>();
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DriveListEntity entity = new DriveListEntity();
		entity.setLstDtl(new ArrayList<>());
		try {
			// StartTime must match yyyy-MM-dd HH:mm:ss. A value that fails to parse aborts the
			// rebuild and leaves dataDay as a new, partly filled list.
			ca.setTime(sdf.parse(data.get(0).getStartTime()));
			entity.setStartTime(data.get(0).getStartTime());
			entity.setStartPlace(data.get(0).getStartPlace());
			entity.setSID(data.get(0).getSID());
			int day = ca.get(Calendar.DAY_OF_MONTH);
			int avgNum = 0;
			for (int i = 0; i < data.size(); i++) {
				DriveListEntity temp = data.get(i);
				ca.setTime(sdf.parse(data.get(i).getStartTime()));
				int dayTemp = ca.get(Calendar.DAY_OF_MONTH);
				System.out.println(i + "  " + day + " vs " + dayTemp);
				if (day == dayTemp) {
					entity.setScore(temp.getScore() + entity.getScore());
					entity.setBrakeNum(temp.getBrakeNum()
							+ entity.getBrakeNum());
					entity.setCurMileage(temp.getCurMileage()
							+ entity.getCurMileage());
					entity.setDriveLen(temp.getDriveLen()
							+ entity.getDriveLen());
					entity.setSpeedupNum(temp.getSpeedupNum()
							+ entity.getSpeedupNum());
					entity.setZeroLen(temp.getZeroLen() + entity.getZeroLen());
					entity.setMAxSpeed(Math.max(temp.getMAxSpeed(),
							entity.getMAxSpeed()));
					entity.setRank(Math.min(temp.getRank(), entity.getRank()));
					entity.setFuelCon(temp.getFuelCon() + entity.getFuelCon());
					entity.setAVGSpeed(temp.getAVGSpeed() + entity.getAVGSpeed());
					entity.setStartTime(temp.getStartTime());
					entity.setStartPlace(temp.getStartPlace());
					avgNum++;
				} else {
					// avgNum is raised to at least 1 so the divisions below cannot divide by zero.
					if (avgNum == 0) {
						avgNum = 1;
					}
					if (avgNum != 0) {
						entity.setScore(entity.getScore() / avgNum);
					}
					entity.setAVGFuelCon(entity.getFuelCon() / avgNum);
					entity.setAVGSpeed(entity.getAVGSpeed() / avgNum);
					entity.setSID(entity.getSID());
					dataDay.add(entity);
					// The entry that begins a new day only seeds the new summary's start and stop
					// fields, plus its score when it is the last entry. Sums for that day resume
					// from the next entry on the same day. Example: days 5, 5, 6 give two
					// summaries: the first holds the average of two scores, the second holds the
					// third entry's score divided by 1.
					entity = new DriveListEntity();
					day = dayTemp;
					avgNum = 0;
					if (i == data.size() - 1) {
						entity.setScore(temp.getScore());
					}
					entity.setStartTime(temp.getStartTime());
					entity.setStartPlace(temp.getStartPlace());
					entity.setStopTime(temp.getStopTime());
					entity.setStopPlace(temp.getStopPlace());
					entity.setAvgNum(avgNum);
				}
				// 最后一条
				if (i == data.size() - 1) {
					// The final entry always closes the open summary, dividing its score by the
					// run's count, which is at least 1.
					if (avgNum == 0) {
						avgNum = 1;
					}
					Log.e("day", "" + entity.getScore());
					if (avgNum != 0) {
						entity.setScore(entity.getScore() / avgNum);
					}
					dataDay.add(entity);
				}
			}
			System.out.println("size is " + dataDay.size());
			if (dataDay.size() > 1) {
				System.out.println("1 score is " + dataDay.get(0).getScore()
						+ " and 2 score is " + dataDay.get(1).getScore());
			}
			// The day adapter is created or notified only while the day tab is attached.
			if (indexTv == 1) {
				if (adapterDay == null) {
					adapterDay = new DriveAdapter(DriveList.this, dataDay);
					adapterDay.setType(1);
					lvDrive.setAdapter(adapterDay);
				} else {
					adapterDay.notifyDataSetChanged();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 以天算数据平均分
	private void changeDay2(List<DriveListEntity> data) {
		// Groups consecutive entries by day of year and averages only their scores into a local
		// list. The dataDay field is left unchanged, and the result is only logged.
		List<DriveListEntity> dataDay = new ArrayList<DriveListEntity>();
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DriveListEntity entity = new DriveListEntity();
		entity.setLstDtl(new ArrayList<>());
		try {
			ca.setTime(sdf.parse(data.get(0).getStartTime()));
			entity.setStartTime(data.get(0).getStartTime());
			entity.setStartPlace(data.get(0).getStartPlace());
			int day = ca.get(Calendar.DAY_OF_YEAR);
			int avgNum = 0;
			for (int i = 0; i < data.size(); i++) {
				DriveListEntity temp = data.get(i);
				ca.setTime(sdf.parse(data.get(i).getStartTime()));
				int dayTemp = ca.get(Calendar.DAY_OF_YEAR);
				System.out.println(i + "  " + day + " vs " + dayTemp);
				// Only entries on the current day add to the running score and count. The entry
				// that changes the day closes the previous summary and is not added to the next
				// one.
				if (day == dayTemp) {
					entity.setScore(temp.getScore() + entity.getScore());
					avgNum++;
				} else {
					entity.setScore(entity.getScore() / avgNum);
					entity.setStopTime(temp.getStopPlace());
					entity.setStopPlace(temp.getStopPlace());
					dataDay.add(entity);
					entity = new DriveListEntity();
					day = dayTemp;
					avgNum = 0;
				}
				// 最后一条
				if (i == data.size() - 1) {
					// The last entry always appends the open summary, even one that a day change
					// has just started.
					entity.setScore(entity.getScore() / avgNum);
					entity.setStopTime(temp.getStopPlace());
					entity.setStopPlace(temp.getStopPlace());
					dataDay.add(entity);
				}
			}
			System.out.println("size is " + dataDay.size());
			if (dataDay.size() > 1) {
				System.out.println("1 score is " + dataDay.get(0).getScore()
						+ " and 2 score is " + dataDay.get(1).getScore());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
