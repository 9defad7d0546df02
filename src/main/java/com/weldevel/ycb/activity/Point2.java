/*
 * Lists the user's points history one page at a time. getPoint sends a paged GetPointDtl request
 * through HttpThread, using the current index as the page number and a page size of 20. The
 * handler receives the raw reply as message 0, appends the decoded entries to data and advances
 * index. The scroll listener asks for the next page when scrolling stops on the last row, and the
 * rules link opens Point2Rule.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.Point2Adapter;
import com.weldevel.ycb.entity.Point2Entity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 积分查询界面
 *
 */
public class Point2 extends Activity {

	private MyProgressDialog dialog;
	private Point2Adapter adapter;
	private ListView lvPoint2;
	private TextView tvRule;
	private List<Point2Entity> data;
	/**
	 * Next page number to request, starting at 1; it goes up only when a page returns at least one
	 * entry, so an empty page is requested again next time.
	 */
	private int index = 1;
	/**
	 * Set by onScroll and compared with the adapter's last position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	public int visibleItemCount1;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				String result = msg.getData().getString("result");
				JSONTokener jsonParserFirst = new JSONTokener(result);
				JSONObject entityFirst;
				// Starts at 2, so a timeout or a parse failure fails the ResultFlag 0 check below
				// and adds nothing.
				int resultType = 2;
				String resultMsg = "";
				if (!result.equals("timeout")) {
					try {
						entityFirst = (JSONObject) jsonParserFirst.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				if (result != null && !result.equals("")
						&& resultType == 0) {
					// ResultMsg holds a JSON array of entries, which Gson decodes using a
					// TypeToken for the list type.
					ArrayList<Point2Entity> temp = (ArrayList<Point2Entity>) JsonUtil.jsonToList(resultMsg,
							new TypeToken<ArrayList<Point2Entity>>() {
							}.getType());
					if (temp != null && temp.size() > 0) {
						index++;
						// The first non-empty page creates the adapter over data; later pages
						// append to the same list and only notify the adapter.
						if (adapter == null) {
							if (temp.isEmpty()) {
								Point2Entity entity = new Point2Entity();
								entity.setItemName("暂无数据");
								data.add(entity);
							} else {
								data.addAll(temp);
								adapter = new Point2Adapter(data, Point2.this);
								lvPoint2.setAdapter(adapter);
							}
						} else {
							data.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					} else {
						// Shown when a successful reply carries no entries; a timeout or an error
						// reply shows nothing.
						Toast.makeText(Point2.this, "无更多数据", Toast.LENGTH_SHORT)
								.show();
					}
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_point2);
		initView();
		initData();
		initTop();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		lvPoint2 = (ListView) findViewById(R.id.lv_point2);
		lvPoint2.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter == null) {
					return;
				}
				// Example: with 20 rows, first visible 15 and 5 visible, visibleLastIndex is 19,
				// which equals getCount() - 1, so stopping there triggers a load.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == (adapter.getCount() - 1)) {
					// More than 19 rows means at least one full page of 20 has loaded; if the
					// first page was shorter, there is nothing further to request.
					if (data != null && data.size() > 19) {
						getPoint();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleItemCount1 = visibleItemCount;
				// Position of the last row on screen, e.g. first 15 plus 5 visible minus 1 gives
				// 19.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		tvRule = (TextView) findViewById(R.id.tv_point_rule);
		tvRule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Point2.this, Point2Rule.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		data = new ArrayList<Point2Entity>();
		getPoint();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTop() {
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
	 * 查询积分
	 */
	private void getPoint() {
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetPointDtl";
		String endpoint = "http://www.service.example/Service/MobileAPI.asmx";
		String[] params = { "PageIndex", "PageSize", "UserID" };
		// Page size is fixed at 20, which matches the 19-row threshold in the scroll listener.
		String[] valuse = { "" + index, "20",
				"" + TabHostActivity.user.getUserID() };
		HttpThread webservice = new HttpThread(namespace, method, endpoint,
				handler, params, valuse, null);
		webservice.doStart(handler);
		// The dialog is reused while it is set; the handler nulls it after dismissing, so the next
		// load creates a new one.
		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

}
