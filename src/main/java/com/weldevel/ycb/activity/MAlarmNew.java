/*
 * Shows the current car's fault list, lets the user open a fault's knowledge page or search one by
 * code, and shares a screenshot through the social SDK. On creation it requests the first page of
 * current faults from the web service. HttpThread posts each reply to the handler with the sign
 * passed in as its what code: 1 for current faults, 2 for cleared (history) faults. The handler
 * appends each page to dataFault, which both list adapters share, and advances failureIndex. If no
 * current faults exist at all, it chains a history request while the progress dialog stays open.
 * Scrolling to the bottom of a list of at least 20 rows requests the next page of whichever kind
 * clearFlag selects.
 */
package com.weldevel.ycb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.FailureAdapter;
import com.weldevel.ycb.adapter.FailureNewAdapter;
import com.weldevel.ycb.adapter.MoveAlarmAdapter;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.ScreenshotTools;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MAlarmNew extends Activity {

	
	/**
	 * Rows shown by whichever adapter is attached; pages are only appended, never cleared, so a
	 * list position indexes straight into it.
	 */
	private List<FaultEntity> dataFault;
	private ListView lvMalarm;
	/**
	 * adapterFail shows current faults and adapterFailNotClear shows history; once the history
	 * adapter is set, it replaces the other on the list, and both wrap dataFault.
	 */
	private FailureNewAdapter adapterFail;
	private FailureAdapter adapterFailNotClear;
	private MoveAlarmAdapter adapter;
	private Button btnSearch,btnHistroy;
	private EditText etFcode;
	private Resources	res;
	
	private TextView tvTip;
	
	/**
	 * Sent as the request's start value; begins at 1 and rises by one after each non-empty page of
	 * either kind.
	 */
	private int failureIndex = 1;
	/**
	 * Set false once a page comes back empty; after that, reaching the bottom only shows a
	 * no-more-data toast.
	 */
	private boolean failuerScorlable = true;
	/**
	 * True while paging current faults; set false when the current list turns out empty, so later
	 * bottom-scroll pages come from history.
	 */
	private boolean clearFlag = true;
	private int visibleLastIndex = 0;   //最后的可视项索引
	public int visibleItemCount1;// 当前窗口可见项总数
	/**
	 * Created in getFailuerLog only when null, so chained requests share one dialog; every
	 * dismissal sets it back to null.
	 */
	private MyProgressDialog dialog;	//加载提示框

	/**
	 * Order matters: res must be set before configPlatforms reads the WeChat keys, and initView
	 * must find the views before initData attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_malarm_new);
		res	=	getResources();
		initView();
		initData();
		initTop();
		configPlatforms();
	}
	private TextView tv_share;
	
	private void initView(){
		tv_share	= (TextView)findViewById(R.id.tv_share);
		tv_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToSocial();	
			}
		});
		lvMalarm	= (ListView) findViewById(R.id.lv_malarm_new_result);
		tvTip		= (TextView) findViewById(R.id.tv_malarm_new_tip);
		btnSearch	= (Button) findViewById(R.id.btn_malarm_new_search);
		etFcode		= (EditText) findViewById(R.id.et_malarm_new_fcode);
		
		btnHistroy	= (Button)	findViewById(R.id.btn_malarm_new_histroy);
		
	}
	/**
	 * One social service shared by every share method; handlers registered on it in
	 * configPlatforms stay in place for later shares.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Takes a screenshot and passes its file path to setShareContent, then limits the panel to
	 * WeChat, WeChat moments and Tencent weibo before opening it. The callback toasts success on
	 * code 200; otherwise it shows the code, adding the not-authorized text for -101.
	 */
	private void shareToSocial(){
		String imgPath	= ScreenshotTools.takeScreenShot(this,this);
		setShareContent(imgPath);
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.TENCENT);
		mController.openShare(this,new SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				
				if (eCode == 200) {
					Toast.makeText(MAlarmNew.this, "分享成功.", Toast.LENGTH_SHORT).show();
				} else {
					String eMsg = "";
					if (eCode == -101){
						eMsg = "没有授权";
					}
					Toast.makeText(MAlarmNew.this, "分享失败[" + eCode + "] " + eMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
		/**
		 * Runs once from onCreate, registering Sina and Tencent weibo SSO handlers and the WeChat
		 * handlers so those platforms can be picked when the share panel opens.
		 */
		private void configPlatforms() {
		// 添加新浪sso授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 添加腾讯微博sso授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// 添加微信
		addWXPlatform();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// Both WeChat handlers below use this same id and secret pair from string resources; the
		// second is flagged for moments.
		String appId = res.getString(R.string.wechat_appid);
		String appSecret = res.getString(R.string.wechat_appSecret);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	/**
	 * @功能描述 : 设置分享内容
	 */
	private void setShareContent(String imagePath) {

		// 配置SSO
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// The screenshot is decoded once into one UMImage, which every platform's content object
		// below reuses; each setShareMedia call registers content for its own platform.
		UMImage image = new UMImage(MAlarmNew.this, BitmapFactory.decodeFile(imagePath));
		
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		
		// 设置分享图片
		weixinContent.setShareImage(image);
		
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareImage(image);
		mController.setShareMedia(circleMedia);

		// 设置腾讯微博分享内容
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareImage(image);
		mController.setShareMedia(tencent);

		// 设置新浪微博分享内容
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareImage(image);
		mController.setShareMedia(sinaContent);
	}
	
	/**
	 * Does the share setup of configPlatforms and setShareContent in one call: it first removes QQ
	 * and Qzone, then also sets the bare image as share media. It opens the panel with the same
	 * result toasts as shareToSocial.
	 */
	private void toSharesina(String imgPath) {

		// 移除QQ和QQ空间平台
		mController.getConfig().removePlatform(SHARE_MEDIA.QZONE,
				SHARE_MEDIA.QQ);

		// 设置分享内容
		setShareContent(imgPath);

		String appId = res.getString(R.string.wechat_appid);
		String appSecret = res.getString(R.string.wechat_appSecret);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置分享图片
		mController.setShareMedia(new UMImage(this, BitmapFactory
				.decodeFile(imgPath)));
		mController.openShare(MAlarmNew.this, new SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(MAlarmNew.this, "分享成功.", Toast.LENGTH_SHORT)
							.show();
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Toast.makeText(MAlarmNew.this, "分享失败[" + eCode + "] " + eMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The first current-fault request is sent before the listeners are wired; its reply reaches
	 * the handler later, so the listeners are in place before any page lands.
	 */
	private void initData(){
		
		dataFault	= new ArrayList<FaultEntity>();
		getFailuerLog(failureIndex,1,false);

		Date date=new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    cal.add(Calendar.DATE,-1);
		OnScrollListener	failureScroll	= new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
	            int itemsLastIndex = adapterFail.getCount() - 1;   //数据集最后一项的索引
	            // Example: with 20 rows and rows 14 to 19 on screen, onScroll gives 14+6-1=19,
	            // matching itemsLastIndex 19. Since size 20 exceeds 19, the next page is requested
	            // once scrolling stops. A list of fewer than 20 rows never pages.
	            if(scrollState == OnScrollListener.SCROLL_STATE_IDLE
	                    && visibleLastIndex == itemsLastIndex && dataFault != null && dataFault.size() > 19){
	                if (failuerScorlable) {
	                	if(clearFlag){
	                		getFailuerLog(failureIndex,1,false);
	                	}else {
							getFailuerLog(failureIndex,2,true);
						}
                    } else {
                        Toast.makeText(MAlarmNew.this, "无更多数据",
                                Toast.LENGTH_SHORT).show();
                    }
	            }				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleItemCount1 = visibleItemCount;
	            visibleLastIndex = firstVisibleItem + visibleItemCount - 1;				
			}
		};
		lvMalarm.setOnScrollListener(failureScroll);
		lvMalarm.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes dataFault because both adapters are built on that same
				// list; the row's fault code and occurrence time go to Knowledge.
				Intent intent = new Intent(MAlarmNew.this, Knowledge.class);
				intent.putExtra("fcode", dataFault.get(position).getFCode());
				intent.putExtra("time", dataFault.get(position).getOccurTime());
				startActivity(intent);
			}
		});
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MAlarmNew.this, Knowledge.class);
				// Only non-empty input opens Knowledge, sent with flag true beside the code; empty
				// input just prompts for a fault code.
				if(etFcode.getText().toString()!=null&& !etFcode.getText().toString().equals("")){
					intent.putExtra("fcode", etFcode.getText().toString());
					intent.putExtra("flag", true);
					startActivity(intent);
					
				}
				else {
					Toast.makeText(MAlarmNew.this, "请输入故障码", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		btnHistroy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button is made visible only after current faults have arrived; it opens
				// MAlarm.
				Intent intent = new Intent(MAlarmNew.this, MAlarm.class);
	
				startActivity(intent);
			}
		});
		
	}
	
	
	/**
	 * Makes the title bar's back area visible so it finishes this activity, and shows the app
	 * version taken from TabHostActivity.
	 */
	private void initTop(){
		LinearLayout btnBack = (LinearLayout)findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvVersion= (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n"+TabHostActivity.version + "\n");
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so its cases may update
	 * views; msg.what is the sign that getFailuerLog passed to HttpThread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg what"+msg.what);
			switch(msg.what){
			case 1:
				String result = msg.getData().getString("result");
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject entity;
				String resultMsg = "";		//返回的消息
				// Defaults to 2, so a reply that fails to parse counts as failure, just like a
				// non-zero ResultFlag, and ends with the dialog closed and nothing added.
				int resultType = 2;
				if (!result.equals("timeout")){
					try {			
						entity = (JSONObject) jsonParser.nextValue();
						resultType 	= entity.getInt("ResultFlag");
						resultMsg = entity.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
				
				// A reply that shows no list ends loading too; only an empty current list keeps
				// the dialog open for the history request that follows.
				if ((result.equals("timeout") || resultType != 0) && dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if(result.equals("timeout")){
				    Toast.makeText(MAlarmNew.this, "连接超时", Toast.LENGTH_SHORT).show();
				}else {
					if (resultType == 0) {
						List<FaultEntity> dataTemp = JsonUtil.jsonToList(resultMsg, 
	                            new TypeToken<List<FaultEntity>>() {}.getType());	
	                    System.out.println("data temp size is "+(dataTemp == null ? 0 : dataTemp.size()));
	                    // A non-empty page moves failureIndex to the next page; an empty one stops
	                    // further paging.
	                    if (dataTemp!=null&&dataTemp.size() > 0) {
	                    	if (failureIndex == 1) {
							}
	                    	failureIndex++;
						}else {
							failuerScorlable = false;
						}
	                    if (dataTemp != null)
	                        dataFault.addAll(dataTemp);
	                    // Empty after the append means no current faults were ever received. The
	                    // tip names the car, clearFlag switches paging to history, and a history
	                    // request (sign 2, isClear true) is sent while the dialog still shows.
	                    if(dataFault.size() == 0){
	                    	tvTip.setText(TabHostActivity.car.getCarNo()+"无故障信息");
	                    	tvTip.setVisibility(View.VISIBLE);
	                    	clearFlag =false;
	                    	getFailuerLog(failureIndex,2,true);	
	                    	Log.e("http get", "!!!!!!!!");
	                    }else {
	                    	if(dialog!=null){
	                    		dialog.dismiss();
	                    		dialog = null;
	                    	}
	                    	btnHistroy.setVisibility(View.VISIBLE);
	                    }
	                    
	                    // The first page creates FailureNewAdapter over dataFault; later pages
	                    // only notify, because the adapter already holds that same list.
	                    if (adapterFail != null) {
	                    	System.out.println("111 data  size is "+dataFault.size());
	    					adapterFail.notifyDataSetChanged();;
	    				}else {
	    					System.out.println("222 data  size is "+dataFault.size());
	    					adapterFail = new FailureNewAdapter(MAlarmNew.this, dataFault);
		    				lvMalarm.setAdapter(adapterFail);
	    				}	
					}
				}					
			break;
			case 2:
				// Closed first in every history reply, since no further request is chained from
				// this case.
				if(dialog!=null){
            		dialog.dismiss();
            		dialog = null;
            	}
				String	resultHistory = msg.getData().getString("result");
				JSONTokener jsonParserHistory = new JSONTokener(resultHistory);
				JSONObject entityHistory;
				String resultMsgHistory = "";		//返回的消息
				int resultTypeHistory = 2;
				if (!resultHistory.equals("timeout")){
					try {			
						entityHistory = (JSONObject) jsonParserHistory.nextValue();
						resultTypeHistory 	= entityHistory.getInt("ResultFlag");
						resultMsgHistory = entityHistory.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
				
				if(resultHistory.equals("timeout")){
				    Toast.makeText(MAlarmNew.this, "连接超时", Toast.LENGTH_SHORT).show();
				}else {
					if (resultTypeHistory == 0) {
						List<FaultEntity> dataTemp = JsonUtil.jsonToList(resultMsgHistory, 
	                            new TypeToken<List<FaultEntity>>() {}.getType());	
	                    System.out.println("222   data temp size is "+(dataTemp == null ? 0 : dataTemp.size()));
	                    if (dataTemp!=null&&dataTemp.size() > 0) {
	                    	if (failureIndex == 1) {
							}
	                    	failureIndex++;
						}else {
							failuerScorlable = false;
						}
	                    if (dataTemp != null)
	                        dataFault.addAll(dataTemp);
	                    if(dataFault.size() == 0){
	                    	// The tip text is appended to, so the car's no-fault line set in case
	                    	// 1 stays above the history note.
	                    	tvTip.setText(tvTip.getText().toString()+"\n"+"无历史故障");
	                    	tvTip.setVisibility(View.VISIBLE);
	                    
	                    }else {
	                    	tvTip.setText(tvTip.getText().toString()+"\n"+"以下为历史故障");
	                    	tvTip.setVisibility(View.VISIBLE);
	                    }
	                    
	                    // FailureAdapter is built over the same dataFault and set on the list,
	                    // replacing the current-fault adapter.
	                    if (adapterFailNotClear != null) {
	                    	System.out.println("111 data  size is "+dataFault.size());
	                    	adapterFailNotClear.notifyDataSetChanged();
	    				}else {
	    					System.out.println("222 data  size is "+dataFault.size());
	    					adapterFailNotClear = new FailureAdapter(MAlarmNew.this, dataFault);
		    				lvMalarm.setAdapter(adapterFailNotClear);
	    				}	
					}
				}
				break;
			}
		}
	};
	
	/**通过webservice获取故障列表
	 * @param index	获取数据的序号
	 * @param sign 当该值为1时是获取当前故障列表，当该值为2时获取的是历史故障列表
	 * isClear参数为true时表示获取已清除的历史故障，false是当前故障
	 * */
	private void getFailuerLog(int index,int sign,boolean isClear){
		// Sends GetFaultList with an empty FID, the car's terminal serial, the user id, the
		// IsClear flag, IsPush false and failureIndex as start. The sign becomes the reply's what
		// code, so the handler takes case 1 or 2.
		String fcode = "";
		//webservice传值
		String NAMESPACE 	= getString(R.string.webservice_namespace);
		String METHOD_NAME 	= "GetFaultList";
		String URL 			= "https://api.service.example/Service/MobileAPI.asmx";
		String[] arguements = new String[]{"FID","Tid","Uid","IsClear","IsPush","start"};
		String[] values 	= new String[]{fcode,TabHostActivity.car.TermSerial,TabHostActivity.user.getUserID()+"",isClear+"","false",failureIndex+""};
		HttpThread webservice = new HttpThread(NAMESPACE, METHOD_NAME, URL, handler,arguements,values, null);
		webservice.setWhatSign(sign);
		webservice.doStart(handler);
		// An open dialog is reused, as when case 1 chains the history request without dismissing
		// it; otherwise a new one is built before showing.
		if (dialog==null) {
			dialog = new MyProgressDialog(this);
			dialog.setDialog();	//设置对话框属性
			dialog.setMessage("加载中");	//设置对话框提示信息
		}
		
		dialog.show();

	}
}
