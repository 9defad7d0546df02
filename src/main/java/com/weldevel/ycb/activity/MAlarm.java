/*
 * Shows a vehicle's fault records and shift-alarm records in one list, which a radio group
 * switches between. Each record set is fetched page by page from a SOAP-style web service through
 * HttpThread, and the results come back as messages to the shared handler, which branches on the
 * sign set per request. Both record types share one ListView, one progress dialog and the page
 * counters and "more data" flags held in fields. Faults are requested as soon as the screen is
 * built. Alarms are requested when the search button is pressed or the list is scrolled to its end
 * while the alarm tab is active.
 */
package com.weldevel.ycb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.FailureAdapter;
import com.weldevel.ycb.adapter.MoveAlarmAdapter;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.entity.MAlarmEntity;
import com.weldevel.ycb.util.DateTimePickDialogUtil;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 移位报警查询界面
 */
public class MAlarm extends Activity {

    private TextView tvBegin;
    private TextView tvEnd;
    private Button btnSearch;
    private ListView lvMalarm;
    private RadioGroup rgCat;
    /**
     * Created again on every tap of either time field, seeded with that field's initial value
     * rather than its current text.
     */
    private DateTimePickDialogUtil dateDialog;// 时间选择对话框
    private MoveAlarmAdapter adapter; // 移位报警adapter
    private List<FaultEntity> dataFault; // 故障信息
    private List<MAlarmEntity> data; // 移位报警
    /**
     * Next alarm page to request. It starts at 1 and is raised only after a non-empty page
     * arrives, so the search button and scroll-paging ask for page 1, then 2, and so on.
     */
    private int alarmIndex = 1; // 移位报警的页码
    private int failureIndex = 1;
    /**
     * Set to false once an empty or unreadable alarm page arrives. No shown code sets it back to
     * true, so alarm paging stops for the life of this screen.
     */
    private boolean alarmScorlable = true; // 报警可以进行scrollview
    private boolean failuerScorlable = true; // 故障可以进行scrollview
    /**
     * Either "fault" or "malarm". It starts as "fault" to match the fault query issued in
     * initData, and it decides which list scroll-paging extends and whether item clicks do
     * anything.
     */
    private String currentTab = "fault"; // 当前tab页 当前查询的是报警 还是故障
    /**
     * Built lazily by the request methods and dismissed and nulled by the handler, so one dialog
     * covers one round of requests and the next request builds a fresh one.
     */
    private MyProgressDialog dialog;
    /**
     * Updated continuously by onScroll and compared with the adapter's last index when scrolling
     * stops.
     */
    private int visibleLastIndex = 0; // 最后可见的条目
    public int visibleItemCount1;
    private TextView tvTip; // 提示
    private TextView tvOccurTime;// 发生时间
    private TextView tvFcode; // 故障代码
    private TextView tvMeaning; // 故障含义
    private LinearLayout linearInfo;
    /**
     * Read from the "check" extra. When true, the tip bar is hidden.
     */
    private boolean fromCarCondition; // 判断是否从车辆状况界面转来的
    private LinearLayout linearTip;
    private FailureAdapter adapterFail; // 故障的adapter

    // 首先在您的Activity中添加这行代码，声明mController对象
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_malarm);

        // Must run before initData, which attaches listeners to these views and writes into them.
        initView();

        initData();

        initTop();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvBegin = (TextView) findViewById(R.id.tv_malarm_begin);
        tvEnd = (TextView) findViewById(R.id.tv_malarm_end);
        btnSearch = (Button) findViewById(R.id.btn_malarm_search);
        lvMalarm = (ListView) findViewById(R.id.lv_malarm_result);
        rgCat = (RadioGroup) findViewById(R.id.rg_malarm_cat);
        tvOccurTime = (TextView) findViewById(R.id.tv_malarm_occur_time);
        tvFcode = (TextView) findViewById(R.id.tv_malarm_fcode);
        tvMeaning = (TextView) findViewById(R.id.tv_malarm_meaning);
        linearInfo = (LinearLayout) findViewById(R.id.linear_malarm_fault);
        linearTip = (LinearLayout) findViewById(R.id.linear_malarm_tip);
        tvTip = (TextView) findViewById(R.id.tv_malarm_tip);
    }

    /**
     * 初始化其他数据
     */
    @SuppressLint("SimpleDateFormat")
    private void initData() {
        // A missing extra counts as false, so the tip bar is shown by default.
        fromCarCondition = getIntent().getBooleanExtra("check", false);
        if (fromCarCondition)
            linearTip.setVisibility(View.GONE);
        else
            linearTip.setVisibility(View.VISIBLE);
        // The list must exist before the fault request returns, because handler case 1 appends
        // into it instead of replacing it.
        dataFault = new ArrayList<FaultEntity>();
        // 默认获取时获取故障信息
        getFailuerLog(failureIndex);// 故障
        // 时间
        Date now = new Date();
        // The same format is used for the initial field text and for seeding the picker, e.g.
        // "2024年03月05日 14:30".
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, -1); // 得到前一天
        final Date yesterday = calendar.getTime();
        tvBegin.setText(sdf.format(yesterday));
        tvBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with yesterday's time as fixed in initData, not with whatever
                // the field currently shows.
                dateDialog = new DateTimePickDialogUtil(MAlarm.this, sdf.format(yesterday));
                dateDialog.dateTimePicKDialog(tvBegin);

            }

        });

        tvEnd.setText(sdf.format(now));
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog = new DateTimePickDialogUtil(MAlarm.this, sdf.format(now));
                dateDialog.dateTimePicKDialog(tvEnd);

            }
        });

        // 时间查询
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the current alarmIndex with sign 2, so results are appended. Pressing it
                // again after page 1 loaded fetches page 2 and does not reload page 1.
                getAlarmLog(alarmIndex, false);
            }
        });
        // 切换故障 报警
        rgCat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs only swaps the adapter on the shared list. It never triggers a
                // request, so an empty tab shows a toast until data arrives.
                switch (checkedId) {
                case R.id.rb_on:// 报警
                    currentTab = "malarm";
                    if (data != null && data.size() > 0) {
                        if (adapter != null) {
                            lvMalarm.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(MAlarm.this, "无移位报警信息", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rb_off:// 故障
                    currentTab = "fault";// 当前显示的是故障
                    // The fault adapter is normally already built by handler case 1. The null
                    // branch builds it over the same dataFault list, so both code paths share one
                    // backing list.
                    if (dataFault != null && dataFault.size() > 0) {
                        if (adapterFail == null) {
                            adapterFail = new FailureAdapter(MAlarm.this, dataFault);
                            lvMalarm.setAdapter(adapterFail);
                        } else {
                            lvMalarm.setAdapter(adapterFail);
                        }
                    } else {
                        Toast.makeText(MAlarm.this, "无故障信息", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
                }
            }
        });
        // 列表滚动事件 滚动到底部时加载下一页
        lvMalarm.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Throws if the list has no adapter yet, since getAdapter would then return null.
                int itemsLastIndex = view.getAdapter().getCount() - 1; // 数据集最后一项的索引
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {

                    // Paging starts only once either list holds at least 20 items. The check looks
                    // at both lists whatever the current tab, so a full fault list also allows
                    // alarm paging.
                    if ((data != null && data.size() > 19) || (dataFault != null && dataFault.size() > 19)) {
                        if (currentTab.equals("malarm")) {
                            if (alarmScorlable) {
                                getAlarmLog(alarmIndex, false);
                            } else {
                                Toast.makeText(MAlarm.this, "无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        } else if (currentTab.equals("fault")) {
                            if (failuerScorlable) {
                                getFailuerLog(failureIndex);
                            } else {
                                Toast.makeText(MAlarm.this, "无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        return;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleItemCount1 = visibleItemCount;
                // Example: first visible item 15 and 5 visible items gives 19, which equals the
                // last index of a 20-item list and so triggers paging when scrolling stops.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // 点击条目 跳转 先只做故障的
        lvMalarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Alarm rows are not clickable. Positions are read from dataFault, which lines up
                // with the fault adapter only while the fault tab is shown.
                if (!currentTab.equals("fault"))
                    return;
                Intent intent = new Intent(MAlarm.this, Knowledge.class);
                intent.putExtra("fcode", dataFault.get(position).getFCode());
                intent.putExtra("time", dataFault.get(position).getOccurTime());
                startActivity(intent);
            }
        });
        // 跳转知识库
        linearInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dataFault != null && dataFault.size() > 0) {
                    Intent intent = new Intent(MAlarm.this, Knowledge.class);
                    // The header panel always opens the knowledge screen for the newest-loaded
                    // first fault, and unlike a row click it sends no occurrence time.
                    intent.putExtra("fcode", dataFault.get(0).getFCode());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化顶部条幅
     */
    private void initTop() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
        // Reads a static version value held by TabHostActivity.
        tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");

    }

    // 显示第一条故障信息
    public void setTextView(FaultEntity fault) {
        // Called only for the first fault of page 1, so the header keeps that record while later
        // pages load.
        tvOccurTime.setText(fault.getOccurTime());
        tvFcode.setText(fault.getFCode());
        tvMeaning.setText(fault.getMeaning());
    }

    // 查询移位报警信息
    @SuppressWarnings("deprecation")
    private void getAlarmLog(int start, boolean first) {
        // 通过webservice查询
        String nameSpace = getString(R.string.webservice_namespace);
        String method = "GetMAlarmList";
        String url = "http://www.service.example/Service/MobileAPI.asmx";
        // Identifies the vehicle and user through TabHostActivity's static car and user objects,
        // which must already be set when this screen opens.
        String[] key = { "Tid", "Uid", "IsPush", "start" };
        String[] value = { TabHostActivity.car.TermSerial, TabHostActivity.user.getUserID() + "", "false",
                start + "" };
        // 带有唯一标记
        HttpThread webservice = new HttpThread(nameSpace, method, url, handler, key, value, null);
        // Sign 0 makes the handler replace the alarm list and chain a fault query. Sign 2 makes it
        // append the page. The search button and scroll-paging both pass false.
        if (first)
            webservice.setWhatSign(0);// 参数刷新
        else
            webservice.setWhatSign(2); // 只加载数据
        webservice.doStart(handler);
        // Reuses an existing dialog if an earlier request has not been dismissed yet.
        if (dialog == null) {
            dialog = new MyProgressDialog(this);
            dialog.setDialog();
            dialog.setMessage("加载中");
        }
        dialog.show();
    }

    // 故障信息查询 通过webservice
    private void getFailuerLog(int start) {
        String nameSpace = getString(R.string.webservice_namespace);
        String method = "GetFaultList";
        String url = "http://www.service.example/Service/MobileAPI.asmx";
        String[] key = { "FID", "Tid", "Uid", "IsClear", "IsPush", "start" };
        // The page sent is the failureIndex field, not the start argument, and resolved faults are
        // included (IsClear "true").
        String[] value = { "", TabHostActivity.car.TermSerial, TabHostActivity.user.getUserID() + "", "true",
                "false", failureIndex + "" };
        // 带有唯一标记
        HttpThread webservice = new HttpThread(nameSpace, method, url, handler, key, value, null);
        // Sign 1 routes the reply to the handler's fault branch, which appends the page and
        // dismisses the dialog.
        webservice.setWhatSign(1);
        webservice.doStart(handler);
        if (dialog == null) {
            dialog = new MyProgressDialog(this);
            dialog.setDialog();
            dialog.setMessage("加载中");
        }
        dialog.show();
    }

    /**
     * 获取数据
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            System.out.println("msg what" + msg.what);
            switch (msg.what) {
            case 0: // 查询移位报警信息
                String result = msg.getData().getString("result");
                JSONTokener jsonParser = new JSONTokener(result);
                JSONObject entityFirst;
                // Defaults to 2, so a reply that cannot be parsed falls through like a non-zero
                // ResultFlag and nothing is shown.
                int resultType = 2;
                String resultMsg = "";
                // The reply is either the literal "timeout" or a JSON envelope whose ResultFlag 0
                // means ResultMsg holds the record list.
                if (!result.equals("timeout")) {
                    try {
                        entityFirst = (JSONObject) jsonParser.nextValue();
                        resultType = entityFirst.getInt("ResultFlag");
                        resultMsg = entityFirst.getString("ResultMsg");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                if (result.equals("timeout")) { // 连接超时
                    Toast.makeText(MAlarm.this, "连接超时", Toast.LENGTH_SHORT).show();
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return;
                } else if (resultType == 0) {
                    // Replaces any earlier alarm list rather than appending to it, then attaches a
                    // new adapter even if the fault tab is showing.
                    data = (List<MAlarmEntity>) JsonUtil.jsonToList(resultMsg, new TypeToken<List<MAlarmEntity>>() {
                    }.getType());
                    if (data != null && data.size() > 0) {
                        alarmIndex++;
                    } else {
                        alarmScorlable = false;
                    }
                    adapter = new MoveAlarmAdapter(MAlarm.this, data);
                    lvMalarm.setAdapter(adapter);

                    // 查询故障信息
                    String nameSpace = getString(R.string.webservice_namespace);
                    String method = "GetFaultList";
                    String url = "http://www.service.example/Service/MobileAPI.asmx";
                    // This chained query differs from getFailuerLog: it sends no page number and
                    // IsClear "false". Its reply still goes to case 1, which appends to dataFault
                    // and raises failureIndex.
                    String[] key = { "FID", "Tid", "Uid", "IsClear", "IsPush" };
                    String[] value = { "", TabHostActivity.car.TermSerial, TabHostActivity.user.getUserID() + "",
                            "false", "false" };
                    // 带有唯一标记
                    HttpThread webservice = new HttpThread(nameSpace, method, url, handler, key, value, null);
                    webservice.setWhatSign(1);
                    webservice.doStart(handler);
                }
                break;
            case 1: // 获取故障信息
                // Dismissed before parsing, so every outcome of a fault reply, including a timeout
                // or a bad flag, closes the dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                String resultFailuer = msg.getData().getString("result");
                JSONTokener jsonParserFailuer = new JSONTokener(resultFailuer);
                JSONObject entityFirstFailuer;
                // As in case 0, the value 2 makes any parse failure or non-zero flag skip the list
                // update.
                int resultTypeFailuer = 2;
                String resultMsgFailuer = "";
                if (!resultFailuer.equals("timeout")) {
                    try {
                        entityFirstFailuer = (JSONObject) jsonParserFailuer.nextValue();
                        resultTypeFailuer = entityFirstFailuer.getInt("ResultFlag");
                        resultMsgFailuer = entityFirstFailuer.getString("ResultMsg");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                if (resultFailuer.equals("timeout")) { // 连接超时
                    Toast.makeText(MAlarm.this, "连接超时", Toast.LENGTH_SHORT).show();
                    // 获取故障信息时显示 第一条故障信息和发生时间
                } else if (resultTypeFailuer == 0) {
                     // Parsed into a temporary list so that the page can be appended to dataFault,
                     // whose object identity the fault adapter depends on.
                     List<FaultEntity> dataTemp = (List<FaultEntity>) JsonUtil.jsonToList(resultMsgFailuer,
                     new TypeToken<List<FaultEntity>>() {
                     }.getType());
                     System.out.println("data temp size is "+(dataTemp == null ? 0 : dataTemp.size()));
                     if (dataTemp != null && dataTemp.size() > 0) {
                         // Only the first page fills the header, and failureIndex is raised only
                         // on a non-empty page. Example: pages of 20 and 20 and then an empty page
                         // leave failureIndex at 3 and turn fault paging off.
                         if (failureIndex == 1) {
                         setTextView(dataTemp.get(0));
                         }
                         failureIndex++;
                     } else {
                         failuerScorlable = false;
                     }
                     // Appends into the list the adapter already holds, so notifyDataSetChanged
                     // below is enough to show the new rows.
                     if (dataTemp != null)
                         dataFault.addAll(dataTemp);
                     // The tip appears only when no fault has ever been loaded, using the car
                     // number from TabHostActivity.
                     if(dataFault.size()==0){
                         // 当前没有故障数据
                        tvTip.setText(TabHostActivity.car.getCarNo() + "无历史故障信息");
                        tvTip.setVisibility(View.VISIBLE);
                     }
                     // The first successful reply creates the adapter and attaches it to the list
                     // regardless of the current tab. Later replies only refresh it.
                     if (adapterFail != null) {
                     System.out.println("111 data  size is " + dataFault.size());
                     adapterFail.notifyDataSetChanged();
                     } else {
                     System.out.println("222 data  size is " + dataFault.size());
                     adapterFail = new FailureAdapter(MAlarm.this, dataFault);
                     lvMalarm.setAdapter(adapterFail);
                     }

                }
                break;
            case 2: // 加载更多移位报警信息
                String resultd = msg.getData().getString("result");
                // Closed before the timeout check, so a timed-out page still clears the dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (resultd.equals("timeout")) { // 连接超时
                    Toast.makeText(MAlarm.this, "连接超时", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // the usual envelope: the page is its ResultMsg when ResultFlag is 0
                    String pageMsg = "[]";
                    // Any parse error or non-zero ResultFlag leaves pageMsg as an empty array,
                    // which then counts as "no more data" and stops alarm paging.
                    try {
                        JSONObject page = new JSONObject(resultd);
                        if (page.getInt("ResultFlag") == 0)
                            pageMsg = page.getString("ResultMsg");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    List<MAlarmEntity> datatemp = (List<MAlarmEntity>) JsonUtil.jsonToList(pageMsg,
                            new TypeToken<List<MAlarmEntity>>() {
                    }.getType());
                    // Example: alarmIndex 2 and a 20-item page gives 3. An empty page leaves the
                    // index unchanged and turns paging off.
                    if (datatemp != null && datatemp.size() > 0) {
                        alarmIndex++;
                    } else {
                        alarmScorlable = false;
                    }
                    // Created on demand because this branch can run before any sign 0 reply has
                    // set data, for example on the first search press.
                    if (data == null) {
                        data = new ArrayList<MAlarmEntity>();
                    }
                    if (datatemp != null)
                        data.addAll(datatemp);
                    if (adapter == null)
                        adapter = new MoveAlarmAdapter(MAlarm.this, data);
                    adapter.notifyDataSetChanged();
                    // The adapter is reattached only while the alarm tab is showing. Otherwise the
                    // data waits until the radio group switches to the alarm tab.
                    if (currentTab.equals("malarm") && lvMalarm.getAdapter() != adapter)
                        lvMalarm.setAdapter(adapter);
                }
                break;
            }
        };
    };

}
