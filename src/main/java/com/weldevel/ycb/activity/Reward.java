/*
 * Shows the logged-in user's prize records and lets them pick a lottery rule to read. On creation
 * two requests go through HttpThread to the same handler: GetMyPrizes (message what 0, with a
 * progress dialog) fills the list one 20-record page at a time, and GetCurrCJLst (what 1) fills
 * the rule names for a chooser dialog. Both replies are JSON objects in which ResultFlag 0 means
 * success and ResultMsg holds the list. Tapping the rule text opens RewardRule with the chosen
 * rule's id, or "zcyl" when no rules were loaded.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.RewardAdapter;
import com.weldevel.ycb.entity.RewardEntity;
import com.weldevel.ycb.entity.RewardRuleEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Reward extends Activity {

	/**
	 * 页面标示
	 */
	private int index = 1;
	
	/**
	 * 中奖记录
	 */
	private List<RewardEntity> data;
	
	/**
	 * 中奖记录列表
	 */
	private ListView lv;
	
	/**
	 * 抽奖规则列表
	 */
	private ArrayList<RewardRuleEntity> ruleList;
	
	/**
	 * 抽奖规则
	 */
	private TextView tvRule;
	
	/**
	 *  数据为空提示
	 */
	private TextView tvTip;
	
	/**
	 * 适配器
	 */
	private RewardAdapter adapter;
	
	/**
	 * 抽奖规则描述
	 */
	private String[] rewardRules;
	
	/**
	 * 对话框
	 */
	private MyProgressDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before initData so lv and tvTip exist before any reply reaches the
		// handler.
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reward);
		initView();
		initData();
		initTop();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvTip = (TextView) findViewById(R.id.tv_reward_tip);
		tvRule = (TextView) findViewById(R.id.tv_reward_rule);
		
		// rewardRules stays null until the rule reply has been handled, so the chooser uses
		// whatever array exists at tap time; any exception while building the dialog is only
		// logged.
		tvRule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					new AlertDialog.Builder(Reward.this)
							.setTitle("抽奖规则")
							.setSingleChoiceItems(rewardRules, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											// The tapped position indexes ruleList directly, which
											// relies on rewardRules having been built from
											// ruleList in the same order; with no rules loaded,
											// the single fallback entry opens "zcyl".
											if (arg1 >= 0) {
												if(ruleList != null&&ruleList.size()>0){
													Intent intent = new Intent(Reward.this,
															RewardRule.class);
													intent.putExtra("cjtype", ruleList.get(arg1).getId());
													startActivity(intent);
												}else{
													Intent intent = new Intent(Reward.this,
															RewardRule.class);
													intent.putExtra("cjtype", "zcyl");
													startActivity(intent);
												}
											}
											arg0.dismiss();
										}
									}).setNegativeButton("取消", null).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		lv = (ListView) findViewById(R.id.lv_reward);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The list is created before the requests go out, so the handler always has a list to
		// append pages to.
		data = new ArrayList<RewardEntity>();
		getReward();
		getRewardRule();
	}

	/**
	 * Both requests share this handler and are told apart by msg.what: 0 for prize records, 1 for
	 * rules.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 中奖记录信息
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				Bundle b = msg.getData();
				String result = b.getString("result");

				// 把 json 字符串转换成 json 对象
				JSONTokener jsonParserFirst = new JSONTokener(result);

				// resultType starts at 2, so a "timeout" reply or JSON that fails to parse leaves
				// it non-zero and the list is not touched.
				int resultType = 2;
				String resultMsg = "";
				if (!result.equals("timeout")) {
					JSONObject entityFirst;
					try {
						entityFirst = (JSONObject) jsonParserFirst.nextValue();

						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				if (result != null && !result.equals("") && resultType == 0) {
					
					ArrayList<RewardEntity> temp = (ArrayList) JsonUtil.jsonToList(
							resultMsg,
							new TypeToken<ArrayList<RewardEntity>>() {
							}.getType());
					// A non-empty page advances index so the next GetMyPrizes call asks for the
					// following page; an empty page shows tvTip and a "no more data" toast
					// instead.
					if (temp != null && temp.size() > 0) {
						index++;
						// The adapter is created on the first non-empty page and bound to data;
						// later pages are appended to the same list and only notify the adapter.
						if (adapter == null) {
							if (temp == null || temp.isEmpty()) {
								RewardEntity entity = new RewardEntity();
								entity.setPraisename("暂无数据");
								data.add(entity);
							} else {
								data.addAll(temp);
								adapter = new RewardAdapter(data, Reward.this);
								lv.setAdapter(adapter);
							}
						} else {
							data.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					} else {
						tvTip.setVisibility(View.VISIBLE);
						Toast.makeText(Reward.this, "无更多数据",
								Toast.LENGTH_SHORT).show();
					}
				} 
				
				break;
			// 抽奖规则
			case 1:
				Bundle b1 = msg.getData();
				String result1 = b1.getString("result");
				
				// 把 json 字符串转换成 json 对象
				JSONTokener jsonParserFirst1 = new JSONTokener(result1);

				int resultType1 = 2;
				String resultMsg1 = "";
				if (!result1.equals("timeout")) {
					JSONObject entityFirst1;
					try {
						entityFirst1 = (JSONObject) jsonParserFirst1.nextValue();

						resultType1 = entityFirst1.getInt("ResultFlag");
						resultMsg1 = entityFirst1.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// If the reply is not a success or holds no rules, the chooser falls back to the
				// single name "注册有礼"; otherwise the names are copied in ruleList order, e.g. two
				// rules give a two-item array.
				if (result1 != null && !result1.equals("")) {
					if(resultType1 == 0){
						ruleList = (ArrayList) JsonUtil.jsonToList(
								resultMsg1,
								new TypeToken<ArrayList<RewardRuleEntity>>() {
								}.getType());
						
						// 获得抽奖规则名称数组
						if (ruleList != null && ruleList.size() > 0) {
							rewardRules = new String[ruleList.size()];
							for (int i = 0; i < ruleList.size(); i++) {
								rewardRules[i] = ruleList.get(i).getName();
							}
						} 
						else {
							rewardRules = new String[] {"注册有礼"};
						}
					} 
					else {
						rewardRules = new String[] {"注册有礼"};
					}
				}
				break;
			}
		}
	};

	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Reward.this.finish();
			}
		});
		
		// 设置版本号
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		// Shows the version held in TabHostActivity.version in the title bar.
		tvVersion.setText("版本号\n" + TabHostActivity.version+"\n");
	}
	
	/**
	 * 获得中奖记录
	 */
	private void getReward() {
		String namespace = this.getString(R.string.webservice_namespace);
		String method = "GetMyPrizes";
		
		String endpoint = "http://www.mobile-api.example/Service/MobileAPI.asmx";

		// Page size is fixed at 20 and index starts at 1, so the first call asks for page 1 of the
		// user's records, identified by TabHostActivity.user's id.
		String[] params = new String[] { "PageIndex", "PageSize", "UserID" };
		String[] valuse = new String[] { index + "", "20",
				TabHostActivity.user.getUserID() + "" };

		HttpThread webservice = new HttpThread(namespace, method, endpoint,
				handler, params, valuse, null);
		webservice.doStart(handler);

		if (dialog == null) {
			dialog = new MyProgressDialog(Reward.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}
	
	/**
	 * 获取抽奖规则
	 */
	private void getRewardRule() {
		String namespace = this.getString(R.string.webservice_namespace);
		String method = "GetCurrCJLst";
		
		String endpoint = "http://www.mobile-api.example/Service/MobileAPI.asmx";

		String[] params = new String[] { "PageIndex", "PageSize", "UserID" };
		String[] valuse = new String[] { index + "", "20",
				TabHostActivity.user.getUserID() + "" };

		HttpThread webservice = new HttpThread(namespace, method, endpoint,
				handler, params, valuse, null);
		// setWhatSign(1) sends this reply to the handler's case 1 branch; no progress dialog is
		// shown for it.
		webservice.setWhatSign(1);
		webservice.doStart(handler);
		
	}

	public int visibleItemCount1;
	private int visibleLastIndex = 0;
}
