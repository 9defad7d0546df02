/*
 * Lists a vehicle's drive records under five tabs: single trips, and per-day, per-week, per-month
 * and per-year summaries. Each tab has its own list, adapter, next-page counter and more-pages
 * flag. Picking a tab either rebinds that tab's cached adapter or requests page 1. Every request
 * goes through HttpThread, tagged with a what code of 0 to 4, and comes back to the one shared
 * Handler. The Handler parses ResultFlag/ResultMsg, appends the page to the matching list, and
 * creates or refreshes that list's adapter. Scrolling to the bottom while idle asks for the next
 * page of the current tab, and tapping a row opens DriveInfoDetail20141106 with that row's entity.
 */
package com.weldevel.ycb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.DriveAdapter20141106;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.view.CustomDatePickerDialog;
import com.weldevel.ycb.view.DatePickerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DriveList20141106 extends Activity implements DatePickerListener {
	/**
	 * Static flag that this class only ever sets to true, once in initData and again in finish.
	 */
	public static boolean isClosed;
	/**
	 * Tab whose data the ListView shows: 0 trips, 1 day, 2 week, 3 month, 4 year. Item clicks,
	 * scroll paging and the Handler's trip-tab branch all pick their list by this value.
	 */
	private int indexTv = 0;
	/**
	 * Tab that resetTextView paints as selected. Each tab click sets it before calling
	 * resetTextView, and sets it even when indexTv is left unchanged.
	 */
	private int indexTv2 = 0;
	/**
	 * Trip rows for tab 0. Each page parsed by the Handler's case 0 is appended here, so the list
	 * grows page by page.
	 */
	private List<DriveListEntity> data;
	private List<DriveListEntity> dataDay;
	private List<DriveListEntity> dataWeek;
	private List<DriveListEntity> dataMonth;
	private List<DriveListEntity> dataYear;
	/**
	 * Adapters are built on the first non-empty page of their list and stay bound to that same
	 * list object, so notifyDataSetChanged after addAll is enough to show new rows.
	 */
	private DriveAdapter20141106 adapter;
	private DriveAdapter20141106 adapterDay;
	private DriveAdapter20141106 adapterWeek;
	private DriveAdapter20141106 adapterMonth;
	private DriveAdapter20141106 adapterYear;
	private TextView tvNormal, tvDay, tvWeek, tvMonth,tvYear;
	private ListView lvDrive;
	/**
	 * Written on every onScroll with the number of rows on screen.
	 */
	public int visibleItemCount1;
	/**
	 * One flag per tab. It becomes false when a page comes back empty, which stops further
	 * bottom-of-list requests for that tab, and true again after any non-empty page.
	 */
	private boolean scrollable, scrollableDay, scrollableWeek, scrollableMonth, scrollableYear;
	/**
	 * One progress dialog shared by all requests. Each getDrive*List creates it if null and shows
	 * it; every Handler message dismisses it and sets it back to null.
	 */
	private MyProgressDialog dialog;
	private boolean flag;
	/**
	 * Next page number sent as "start" for the trip tab. It starts at 1 and increases only when a
	 * non-empty page arrives; after pages 1 and 2 have loaded it is 3.
	 */
	private int index = 1;
	private int indexDay = 1;
	private int indexWeek = 1;
	private int indexMonth = 1;
	private int indexYear = 1;

	/**
	 * Adapter position of the lowest visible row, kept up to date by onScroll and compared with
	 * the adapter's last index to detect the bottom.
	 */
	private int visibleLastIndex = 0;
	private Button mBtnDateSelector;

	/**
	 * The tab type last chosen, kept in curType and passed to update when a date is picked.
	 */
	public static enum SearchType {Time, Day ,Week, Month,Year}
	private SearchType curType = SearchType.Time;
	
	/**
	 * 定义时间格式常量
	 */
	public static enum TimeFormat {
		TimePeriodFormat,
		DayPeriodFormat,
		WeekPeriodFormat,
		MonthPeriodFormat,
		YearPeriodFormat
	};

	/**
	 * initView wires the listeners and finds lvDrive, and initData allocates the lists before it
	 * fires the first request. This order means the Handler never appends into a null list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_drive_list);
		initView();
		initData();
		initTop();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// The date button is hidden from the start. If clicked, it opens CustomDatePickerDialog
		// with this activity as the DatePickerListener, so a chosen date reaches
		// onDateChangeListener.
		mBtnDateSelector = (Button) findViewById(R.id.btn_selectDate);
		mBtnDateSelector.setVisibility(View.INVISIBLE);
		mBtnDateSelector.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CustomDatePickerDialog dialog = new CustomDatePickerDialog(DriveList20141106.this, DriveList20141106.this);
				dialog.init();
			}
		});
		tvNormal = (TextView) findViewById(R.id.tv_drive_list_normal);
		tvDay = (TextView) findViewById(R.id.tv_drive_list_day);
		tvWeek = (TextView) findViewById(R.id.tv_drive_list_week);
		tvMonth = (TextView) findViewById(R.id.tv_drive_list_month);
		tvYear = (TextView) findViewById(R.id.tv_drive_list_year);
		// Trip tab. With no adapter yet, one is built even over an empty list. Otherwise a new
		// adapter is built only when trips exist and another tab was showing, so clicking the tab
		// again does nothing.
		tvNormal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				indexTv2 = 0;
				curType = SearchType.Time;
				resetTextView();
				if (adapter == null) {
					indexTv = 0;
					adapter = new DriveAdapter20141106(DriveList20141106.this, data ,TimeFormat.TimePeriodFormat);
					lvDrive.setAdapter(adapter);
				} else {
					if (data != null && data.size() > 0
							&& indexTv != 0) {
						indexTv = 0;
						adapter = new DriveAdapter20141106(DriveList20141106.this, data, TimeFormat.TimePeriodFormat);
						lvDrive.setAdapter(adapter);
					}
				}
			}
		});
		// Day tab. A repeat click is ignored while indexTv is already 1. If days are cached, their
		// adapter is rebound; if not, page 1 is requested.
		tvDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				indexTv2 = 1;
				curType = SearchType.Day;
				resetTextView();
				if (indexTv != 1) {
					indexTv = 1;
					if (dataDay != null && dataDay.size() > 0) {
						lvDrive.setAdapter(adapterDay);
					} else {
						// Clears the previous tab's rows from the list while the first page of
						// days is loading.
						lvDrive.setAdapter(null);
						getDriveDayList(1);
					}
				}
			}
		});
		// Week tab, following the same rules as the day tab with index 2 and the week list.
		tvWeek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				indexTv2 = 2;
				curType = SearchType.Week;
				resetTextView();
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
		// Month tab, following the same rules with index 3 and the month list.
		tvMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				indexTv2 = 3;
				curType = SearchType.Month;
				resetTextView();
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
		// Year tab, following the same rules with index 4 and the year list.
		tvYear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				indexTv2 = 4;
				curType = SearchType.Year;
				resetTextView();
				if (indexTv != 4) {
					indexTv = 4;
					if (dataYear != null && dataYear.size() > 0) {
						lvDrive.setAdapter(adapterYear);
					} else {
						lvDrive.setAdapter(null);
						getDriveYearList(1);
					}
				}
			}
		});
		
		
		// lvDrive is assigned after the tab listeners are set; this works because those listeners
		// only read it when clicked, which is after initView has returned.
		lvDrive = (ListView) findViewById(R.id.lv_drive);
		// pos indexes the list of the tab in indexTv, which is the list the adapter shows. Every
		// detail Intent carries "flag" true, and the summary tabs also add "time" 1.
		lvDrive.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				Intent intent = new Intent(DriveList20141106.this,
						DriveInfoDetail20141106.class);
				intent.putExtra("flag", true);
				switch (indexTv) {
				case 0:
					intent.putExtra("driveDetailInfo", 
							data.get(pos));
					startActivity(intent);
					break;
				case 1:
					intent.putExtra("driveDetailInfo", 
							dataDay.get(pos));
					intent.putExtra("time", 1);
					startActivity(intent);
					break;
				case 2:
					intent.putExtra("driveDetailInfo", 
							dataWeek.get(pos));
					intent.putExtra("time", 1);
					startActivity(intent);
					break;
				case 3:
					intent.putExtra("driveDetailInfo", 
							dataMonth.get(pos));
					intent.putExtra("time", 1);
					startActivity(intent);
					break;
				case 4:
					intent.putExtra("driveDetailInfo", 
							dataYear.get(pos));
					intent.putExtra("time", 1);
					startActivity(intent);
					break;
				}
			}
		});
		// Paging by scroll: when scrolling stops and the last visible row is the last row of the
		// current adapter, the next page of the current tab is requested.
		lvDrive.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex;
				switch (indexTv) {
				case 0:
					// A missing adapter gives -1. With an empty list, onScroll also yields -1 (0 +
					// 0 - 1), so the two sides match; the size check below then stops any request.
					itemsLastIndex = adapter == null ? -1 : adapter.getCount() - 1;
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
				case 4:
					itemsLastIndex = adapterYear == null ? -1 : adapterYear.getCount() - 1;
					break;
				default:
					itemsLastIndex = adapter == null ? -1 : adapter.getCount() - 1;
					break;
				}
				// 滚动停止且已到列表底部时加载下一页
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex) {
					switch (indexTv) {
					case 0:
						// A next page is fetched only after at least 20 rows have loaded and the
						// last page was non-empty. For example, with 20 rows and visibleLastIndex
						// 19 equal to itemsLastIndex 19, an idle scroll requests page index.
						if (data != null && data.size() > 19 && scrollable) {
							getDriveList(index);
							Log.e("scor", "index" + index + "");
						}
						break;
					case 1:
						if (dataDay != null && dataDay.size() > 19
								&& scrollableDay) {
							getDriveDayList(indexDay);
							Log.e("scor", "index1" + indexDay + "");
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
							Log.e("scor", "index3" + indexMonth + "");
						}
						break;
					case 4:
						if (dataYear != null && dataYear.size() > 19
								&& scrollableYear) {
							getDriveYearList(indexYear);
							Log.e("scor", "index4" + indexYear + "");
						}
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleItemCount1 = visibleItemCount;
				// Example: with rows 12 through 19 on screen, firstVisibleItem is 12,
				// visibleItemCount is 8, and this gives 19.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * Sets up empty lists for all five tabs and requests page 1 of trips; the Handler builds the
	 * trip adapter when that page arrives.
	 */
	private void initData() {
		isClosed = true;
		data = new ArrayList<DriveListEntity>();
		dataDay = new ArrayList<DriveListEntity>();
		dataWeek = new ArrayList<DriveListEntity>();
		dataMonth = new ArrayList<DriveListEntity>();
		dataYear = new ArrayList<DriveListEntity>();
		getDriveList(index);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the flag is also set when the top back button ends the
		// activity.
		isClosed = true;
	}

	private void resetTextView() {
        // Every tab is first painted unselected, then only the tab in indexTv2 is repainted as
        // selected, so callers must set indexTv2 first.
        tvNormal.setBackgroundResource(R.drawable.tab_left_press);
        tvDay.setBackgroundResource(R.drawable.tab_middle_press);
        tvWeek.setBackgroundResource(R.drawable.tab_middle_press);
        tvMonth.setBackgroundResource(R.drawable.tab_middle_press);
        tvYear.setBackgroundResource(R.drawable.tab_right_press);
        tvNormal.setTextColor(Color.parseColor("#ffffff"));
        tvDay.setTextColor(Color.parseColor("#ffffff"));
        tvWeek.setTextColor(Color.parseColor("#ffffff"));
        tvMonth.setTextColor(Color.parseColor("#ffffff"));
        tvYear.setTextColor(Color.parseColor("#ffffff"));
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
			tvMonth.setBackgroundResource(R.drawable.tab_middle_normal);
			break;
		case 4:
	        tvYear.setTextColor(Color.parseColor("#2485cf"));
			tvYear.setBackgroundResource(R.drawable.tab_right_normal);
			break;
		}
    }
	
	// ----------------------------------------------
	// Http访问
	// ----------------------------------------------

	private void getDriveList(final int start) {

		// Calls GetDriveList for the terminal serial and user ID held in TabHostActivity's static
		// car and user, with page "start" and IsShowShort false. Those statics must be set before
		// this activity opens.
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriveList";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = new String[] { "Tid", "Uid", "start", "IsShowShort" };
		String[] values = new String[] { TabHostActivity.car.TermSerial,
				"" + TabHostActivity.user.getUserID(), "" + start, "false" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		// The what tag 0 routes the reply to the Handler's trip branch; the day, week, month and
		// year requests use 1 to 4.
		webservice.setWhatSign(0);
		webservice.doStart(handler);
		 // The dialog is shown after the request starts. Because the Handler nulls it on every
		 // reply, each request that follows a reply builds a fresh dialog.
		 if (dialog == null) {
			 dialog = new MyProgressDialog(DriveList20141106.this);
			 dialog.setDialog();
			 dialog.setMessage("加载中");
		 }
		 dialog.show();
	}

	/**
	 * Day summaries come from GetDriverFmtList with iDateType 1. Unlike the trip request, no user
	 * ID is sent.
	 */
	private void getDriveDayList(final int start) {
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriverFmtList";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = new String[] { "Tid", "start", "iDateType" };
		String[] values = new String[] { TabHostActivity.car.TermSerial,
				"" + start, "1" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		// Tag 1 routes this reply to the Handler's day branch.
		webservice.setWhatSign(1);
		webservice.doStart(handler);
		 if (dialog == null) {
			 dialog = new MyProgressDialog(DriveList20141106.this);
			 dialog.setDialog();
			 dialog.setMessage("加载中");
		 }
		 dialog.show();
	}

	/**
	 * Week summaries use the same service method with iDateType 2 and what tag 2.
	 */
	private void getDriveWeekList(final int start) {
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriverFmtList";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = new String[] { "Tid", "start", "iDateType" };
		String[] values = new String[] { TabHostActivity.car.TermSerial,
				"" + start, "2" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(2);
		webservice.doStart(handler);
		 if (dialog == null) {
			 dialog = new MyProgressDialog(DriveList20141106.this);
			 dialog.setDialog();
			 dialog.setMessage("加载中");
		 }
		 dialog.show();
	}

	/**
	 * Month summaries use iDateType 3 and what tag 3.
	 */
	private void getDriveMonthList(final int start) {
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriverFmtList";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = new String[] { "Tid", "start", "iDateType" };
		String[] values = new String[] { TabHostActivity.car.TermSerial,
				"" + start, "3" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(3);
		webservice.doStart(handler);
		 if (dialog == null) {
			 dialog = new MyProgressDialog(DriveList20141106.this);
			 dialog.setDialog();
			 dialog.setMessage("加载中");
		 }
		 dialog.show();
	}
	
	/**
	 * Year summaries use iDateType 4 and what tag 4.
	 */
	private void getDriveYearList(final int start) {
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDriverFmtList";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = new String[] { "Tid", "start", "iDateType" };
		String[] values = new String[] { TabHostActivity.car.TermSerial,
				"" + start, "4" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(4);
		webservice.doStart(handler);
		 if (dialog == null) {
			 dialog = new MyProgressDialog(DriveList20141106.this);
			 dialog.setDialog();
			 dialog.setMessage("加载中");
		 }
		 dialog.show();
	}

	/**
	 * Created as the activity is built, this Handler runs on the main thread, so it can touch
	 * views and adapters directly. All five request types report here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			 // The dialog is dismissed before any parsing, so it goes away after every reply,
			 // including a timeout or malformed JSON.
			 if (dialog != null) {
			 dialog.dismiss();
			 dialog = null;
			 }
			Bundle b = msg.getData();
			// The reply is either the literal "timeout" or a JSON object. resultType starts at 2,
			// so a JSON parse failure leaves a non-zero flag and no rows are added.
			String result = b.getString("result");
			JSONTokener jsonParserFirst = new JSONTokener(result);
			int resultType = 2;
			String resultMsg = "";
			if (result.equals("timeout")) {

			} else {
				try {
					JSONObject entityFirst = (JSONObject) jsonParserFirst
							.nextValue();
					resultType = entityFirst.getInt("ResultFlag");
					resultMsg = entityFirst.getString("ResultMsg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// msg.what is the tag passed to setWhatSign by the request method that produced this
			// reply.
			switch (msg.what) {
			case 0:
				List<DriveListEntity> temp;
				if (result.equals("timeout")) {
					Toast.makeText(DriveList20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					// ResultFlag 0 marks success. ResultMsg then holds a JSON array, which
					// JsonUtil turns into entities using the Gson TypeToken.
					if (resultType == 0) {
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg,
								new TypeToken<List<DriveListEntity>>() {
								}.getType());
						System.out.println((temp == null ? 0 : temp.size()) + "temp size");
						// A null or empty page stops paging for trips and shows a toast. index is
						// not advanced, so a later load asks for the same page again.
						if (temp == null || temp.size() <= 0) {
							scrollable = false;
							Toast.makeText(DriveList20141106.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						} else {
							// Advanced only on a non-empty page. For example, a first page of 20
							// rows leaves index at 2, so the next bottom scroll asks for start 2.
							index++;
							Log.e("scor", "temp " + index + "  "
									+ temp.toString());
							System.out.println(temp);
							scrollable = true;
							data.addAll(temp);
							Log.e("scor", index + "  " + data.toString());
							System.out.println(data);
							// An adapter is created or refreshed only while the trip tab is
							// showing. Otherwise rows are just appended, and the trip tab click
							// rebuilds the adapter over the full list.
							if (indexTv == 0) {
								if (adapter == null) {

									adapter = new DriveAdapter20141106(
											DriveList20141106.this, data ,TimeFormat.TimePeriodFormat);
									lvDrive.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else if(indexTv == 1) {
							}

						}

					}
				}
				break;
			case 1:
				// Cases 1 to 4 parse the reply again with their own tokener. Since the text is the
				// same, they read the same ResultFlag and ResultMsg as the parse above.
				JSONTokener jsonParserFirst1 = new JSONTokener(result);
				int resultType1 = 2;
				String resultMsg1 = "";
				if (result.equals("timeout")) {

				} else {
					try {
						JSONObject entityFirst = (JSONObject) jsonParserFirst1
								.nextValue();
						resultType1 = entityFirst.getInt("ResultFlag");
						resultMsg1 = entityFirst.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (result.equals("timeout")) {
					Toast.makeText(DriveList20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					if (resultType1 == 0) {
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg1,
								new TypeToken<List<DriveListEntity>>() {
								}.getType());
						System.out.println((temp == null ? 0 : temp.size()) + "temp size");
						if (temp == null || temp.size() <= 0) {
							scrollableDay = false;
							Toast.makeText(DriveList20141106.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						} else {
							// Day branch: same success rules as the trips, with indexDay, dataDay
							// and scrollableDay.
							indexDay++;
							dataDay.addAll(temp);
							scrollableDay = true;
							// On the first non-empty page the day adapter is built with type 1 and
							// bound to the list. After that, notifyDataSetChanged shows the
							// appended rows.
							if (adapterDay == null) {

								adapterDay = new DriveAdapter20141106(
										DriveList20141106.this, dataDay,TimeFormat.DayPeriodFormat);
								adapterDay.setType(1);
								lvDrive.setAdapter(adapterDay);
							} else {
								adapterDay.notifyDataSetChanged();
							}

						}
					}
				}
				break;
			case 2:
				JSONTokener jsonParserFirst2 = new JSONTokener(result);
				int resultType2 = 2;
				String resultMsg2 = "";
				if (result.equals("timeout")) {

				} else {
					try {
						JSONObject entityFirst = (JSONObject) jsonParserFirst2
								.nextValue();
						resultType2 = entityFirst.getInt("ResultFlag");
						resultMsg2 = entityFirst.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (result.equals("timeout")) {
					Toast.makeText(DriveList20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					if (resultType2 == 0) {
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg2,
								new TypeToken<List<DriveListEntity>>() {
								}.getType());
						System.out.println((temp == null ? 0 : temp.size()) + "temp size");
						if (temp == null || temp.size() <= 0) {
							scrollableWeek = false;
							Toast.makeText(DriveList20141106.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						} else {
							indexWeek++;
							dataWeek.addAll(temp);
							scrollableWeek = true;
							if (adapterWeek == null) {

								adapterWeek = new DriveAdapter20141106(
										DriveList20141106.this, dataWeek ,TimeFormat.WeekPeriodFormat);
								// Week adapter is built with type 2.
								adapterWeek.setType(2);
								lvDrive.setAdapter(adapterWeek);
							} else {
								adapterWeek.notifyDataSetChanged();
							}

						}
					}
				}
				break;
			case 3:
				JSONTokener jsonParserFirst3 = new JSONTokener(result);
				int resultType3 = 2;
				String resultMsg3 = "";
				if (result.equals("timeout")) {

				} else {
					try {
						JSONObject entityFirst = (JSONObject) jsonParserFirst3
								.nextValue();
						resultType3 = entityFirst.getInt("ResultFlag");
						resultMsg3 = entityFirst.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (result.equals("timeout")) {
					Toast.makeText(DriveList20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					if (resultType3 == 0) {
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg3,
								new TypeToken<List<DriveListEntity>>() {
								}.getType());
						System.out.println((temp == null ? 0 : temp.size()) + "month temp size");
						if (temp == null || temp.size() <= 0) {
							scrollableMonth = false;
							Toast.makeText(DriveList20141106.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						} else {
							indexMonth++;
							scrollableMonth = true;
							dataMonth.addAll(temp);
							if (adapterMonth == null) {

								adapterMonth = new DriveAdapter20141106(
										DriveList20141106.this, dataMonth,TimeFormat.MonthPeriodFormat);
								// Month adapter also uses type 2; only its TimeFormat sets it
								// apart from the week adapter.
								adapterMonth.setType(2);
								lvDrive.setAdapter(adapterMonth);
							} else {
								adapterMonth.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 4:
				JSONTokener jsonParserFirst4 = new JSONTokener(result);
				int resultType4 = 2;
				String resultMsg4 = "";
				if (result.equals("timeout")) {

				} else {
					try {
						JSONObject entityFirst = (JSONObject) jsonParserFirst4
								.nextValue();
						resultType4 = entityFirst.getInt("ResultFlag");
						resultMsg4 = entityFirst.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (result.equals("timeout")) {
					Toast.makeText(DriveList20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					if (resultType4 == 0) {
						temp = (List<DriveListEntity>) JsonUtil.jsonToList(resultMsg4,
								new TypeToken<List<DriveListEntity>>() {
								}.getType());
						System.out.println((temp == null ? 0 : temp.size()) + "month temp size");
						if (temp == null || temp.size() <= 0) {
							scrollableYear = false;
							Toast.makeText(DriveList20141106.this, "无更多的数据",
									Toast.LENGTH_SHORT).show();
						} else {
							indexYear++;
							scrollableYear = true;
							dataYear.addAll(temp);
							if (adapterYear == null) {
								adapterYear = new DriveAdapter20141106(
										DriveList20141106.this, dataYear,TimeFormat.YearPeriodFormat);
								// Year adapter likewise uses type 2, with YearPeriodFormat.
								adapterYear.setType(2);
								lvDrive.setAdapter(adapterYear);
							} else {
								adapterYear.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}

		}
	};

	/**
	 * 初始化顶部工具栏
	 */
	private void initTop() {
		// Shows the back button in the title bar and routes it to finish. Also fills the version
		// label from TabHostActivity's static version.
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
	}

	/**
	 * Merges a run of entries that share the day-of-month of their StartTime into one entity.
	 * Scores, brake and speed-up counts, mileage, lengths, fuel and average speed are summed; max
	 * speed takes the maximum and rank the minimum. Score is then divided by the entry count, and
	 * fuel and speed by the same count when a run closes. For example, scores 80 and 90 on day 5
	 * give 170 / 2 = 85; a final 70 on day 6 becomes its own entry with 70 / 1.
	 */
	private void changeDay(List<DriveListEntity> data) {
		// Replaces the field with a new list, so this method's output is what the day tab reads
		// afterwards.
		dataDay = new ArrayList<DriveListEntity>();
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DriveListEntity entity = new DriveListEntity();
		entity.setLstDtl(new ArrayList<>());
		try {
			// data must be non-empty, because data.get(0) throws on an empty list. Each StartTime
			// must match the "yyyy-MM-dd HH:mm:ss" pattern.
			ca.setTime(sdf.parse(data.get(0).getStartTime()));
			entity.setStartTime(data.get(0).getStartTime());
			entity.setStartPlace(data.get(0).getStartPlace());
			entity.setSID(data.get(0).getSID());
			int day = ca.get(Calendar.DATE);// 获取当月中的日
			int dayTemp, avgNum = 0;
			for (int i = 0; i < data.size(); i++) {
				DriveListEntity temp = data.get(i);
				ca.setTime(sdf.parse(data.get(i).getStartTime()));
				dayTemp = ca.get(Calendar.DATE);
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
					++avgNum;

				} else {
					// 刚好一天不存在数据时要处理
					if (avgNum == 0) {
						// Forcing the count to 1 keeps the divisions below from dividing by zero.
						avgNum = 1;
					}
					if (avgNum != 0) {
						entity.setScore(entity.getScore() / avgNum);
					}
					entity.setAVGFuelCon(entity.getFuelCon() / avgNum);
					entity.setAVGSpeed(entity.getAVGSpeed() / avgNum);
					entity.setSID(entity.getSID());
					// A change of day closes the current group and starts a new entity that copies
					// the new entry's start and stop time and place.
					dataDay.add(entity);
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
				// The last entry always closes whatever group is open, so the final group is
				// appended even without a following change of day.
				if (i == data.size() - 1) {
					// 防止最后一项播报错误
					if (avgNum == 0) {
						avgNum = 1;
					}
					Log.e("day", entity.getScore() + "");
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
			// The adapter is rebound or refreshed only while the day tab is showing.
			if (indexTv == 1) {
				if (adapterDay == null) {
					adapterDay = new DriveAdapter20141106(
							DriveList20141106.this, dataDay , TimeFormat.DayPeriodFormat);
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

	// TODO: 该方法目前暂无实质意义
	private void changeDay2(List<DriveListEntity> data) {
		// This local list shadows the dataDay field, so the grouping below never changes the field
		// or any adapter; its result is only printed.
		List<DriveListEntity> dataDay = new ArrayList<DriveListEntity>();
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DriveListEntity entity = new DriveListEntity();
		entity.setLstDtl(new ArrayList<>());
		try {
			ca.setTime(sdf.parse(data.get(0).getStartTime()));
			entity.setStartTime(data.get(0).getStartTime());
			entity.setStartPlace(data.get(0).getStartPlace());
			// Groups by day of year rather than by day of month as changeDay does, and only the
			// score is summed and averaged.
			int day = ca.get(Calendar.DAY_OF_YEAR);// 获取当年中的第几天
			int dayTemp, avgNum = 0;
			for (int i = 0; i < data.size(); i++) {
				DriveListEntity temp = data.get(i);
				ca.setTime(sdf.parse(data.get(i).getStartTime()));
				dayTemp = ca.get(Calendar.DAY_OF_YEAR);
				System.out.println(i + "  " + day + " vs " + dayTemp);
				if (day == dayTemp) {
					entity.setScore(temp.getScore() + entity.getScore());
					++avgNum;

				} else {
					entity.setScore(entity.getScore() / avgNum);
					entity.setStopTime(temp.getStopPlace());
					entity.setStopPlace(temp.getStopPlace());
					dataDay.add(entity);
					entity = new DriveListEntity();
					day = dayTemp;
					avgNum = 0;
				}
				if (i == data.size() - 1) {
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
	
	//-------------------------------------------------
	//通过日历选择时间
	//-------------------------------------------------
	@Override
	public void onDateChangeListener(int year, int month, int dayOfmonth) {
		// The date text is joined without zero padding, so a single-digit month or day gives a
		// single digit.
		update(year+"-"+month+"-"+dayOfmonth, curType);
	}
	
	/**
	 * Shows a toast with the date and the current tab type; no data is loaded here.
	 */
	private void update(String date, SearchType type) {
		switch (type) {
		case Time :
			Toast.makeText(this, date+", Time", Toast.LENGTH_SHORT).show();;
			break;
		case Day :
			Toast.makeText(this, date+", Day", Toast.LENGTH_SHORT).show();;
			break;
		case Week :
			Toast.makeText(this, date+", Week", Toast.LENGTH_SHORT).show();;
			break;
		case Month :
			Toast.makeText(this, date+", Month", Toast.LENGTH_SHORT).show();;
			break;
		}
	}
}
