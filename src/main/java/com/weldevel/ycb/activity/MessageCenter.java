/*
 * Shows the current car's plate, its maintenance and inspection notices and a list of violation
 * records, with a button that shares a screenshot of the page through the Umeng social SDK.
 * onCreate reads the boolean "illegal" extra. When it is true, the list comes ready-made from the
 * Intent's "data" extra. Otherwise initData fills the notices and getIllegal starts an HttpThread
 * request whose reply handler parses into data before building the IllegalAdapter once. getIllegal
 * creates and shows the shared dialog field, and handler dismisses and clears it.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.IllegalAdapter;
import com.weldevel.ycb.entity.ViolateLogsEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.ScreenshotTools;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 编辑说明：消息中心 页面设计
 */
public class MessageCenter extends Activity{
	//试图声明
	private TextView tvCarNo;//用户车牌
	private TextView tvCarCare;
	private TextView tvCarCheck;
	private EditText etCarCareKilo;
	private EditText etCarCareTime;
	private EditText etCarCheckTime;
	
	private LinearLayout llTip;//提示框
	private TextView tvTip;//提示框内容
	private boolean flag;//判断进入页面的标志方式
	private TextView tvSearch;
	/**
	 * Page number sent as the "start" parameter of the violation request; it starts at 1 and no
	 * code in this class changes it.
	 */
	private int index=1;//请求的页码
	
	private ListView lvIllegal;//违章记录录
	private IllegalAdapter adapter;//违章适配器
	private List<ViolateLogsEntity> data;//违章数据
	private Resources res;
	private MyProgressDialog dialog;
	private TextView tv_share;
	/**
	 * Share controller obtained under the "com.umeng.share" descriptor; toSharesina sets its
	 * platforms and content before opening the share panel.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	 
	/*
	 * 功能说明：创建Activity时触发
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_center);
		res=getResources();
		//获取传递过来的意图对象
		Intent intent=getIntent();
		//判断进入页面的方式
		flag=intent.getBooleanExtra("illegal", false);
		//将获取到的值传递交互页面设计
		initView();
		if(flag){//判断是否通过违章查询进行进入的该页面
			//如果是则，不显示提示框
			llTip.setVisibility(View.GONE);
			// When the page is reached from the violation search, the list arrives serialized in
			// the Intent and no network request is made; a missing extra leaves data null and the
			// list without an adapter.
			data=(List<ViolateLogsEntity>) intent.getSerializableExtra("data");
			if(data!=null){
				adapter=new IllegalAdapter(data, this);
				lvIllegal.setAdapter(adapter);
			}
		}else{
			initData();
		}
		//初始化Top
		initTop();
		
	}
	
	/**
	 * Captures the current screen to a file through ScreenshotTools and passes that file's path on
	 * as the image to share.
	 */
	private void shareToSocial() {
		String imagePath = ScreenshotTools.takeScreenShot(this, this);
		toSharesina(imagePath);
	}
	//微信参数配置与分享
	private void toSharesina(String imagePath) {
		// 移除QQ分享平台
		mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ);
		// 添加微信平台
		String appid = res.getString(R.string.wechat_appid);
		String appSecret = res.getString(R.string.wechat_appSecret);
		// Both UMWXHandler instances use the app id and secret from string resources; the second,
		// with setToCircle(true), adds the timeline target alongside plain chat sharing.
		UMWXHandler wxHandler = new UMWXHandler(this,appid,appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appid,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置微信的分享内容
		mController.setShareMedia(new UMImage(this, BitmapFactory.decodeFile(imagePath)));

		// 显示分享面板
		mController.openShare(this, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				Toast.makeText(MessageCenter.this, "分享成功!", Toast.LENGTH_LONG)
						.show();

			}
		});

		
	}

	private void initView() {
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareToSocial();
			}
		});
		
		tvCarNo=(TextView) findViewById(R.id.tv_car_no);
		// The plate comes from the car held statically by TabHostActivity, so that car must be set
		// before this activity starts.
		tvCarNo.setText(TabHostActivity.car.getCarNo());
		tvCarCare=(TextView) findViewById(R.id.tv_car_care);
		tvCarCheck=(TextView) findViewById(R.id.tv_car_check);
		lvIllegal=(ListView) findViewById(R.id.lv_car_illegal);
		
		tvTip=(TextView) findViewById(R.id.tv_message_center_tip);
		llTip=(LinearLayout) findViewById(R.id.linear_message_center_tip);
		
		tvSearch=(TextView) findViewById(R.id.tv_message_center_search_illegal);//违章查询提示框 
		tvSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到查询页面
				Intent intent=new Intent(MessageCenter.this, SearchIllegal.class);
				// This page is not finished when the search opens, so pressing back returns here.
				startActivity(intent);
			}
		});
		
	}

	private void initData() {
		//获取通知信息
		String strCare="[2014-03-26] 您的车辆粤B88888将于近日到达保养期限, 请按时预约保养";
		String strCheck="[2014-03-26] 您的车辆粤B88888将于近期到达年检期限, 请按时预约年检";
		tvCarCare.setText(strCare);
		tvCarCheck.setText(strCheck);
		getIllegal();//获取车辆违章信息
	}
	
	
	private void initTop() {
		//返回按钮的实现
		LinearLayout btnBack=(LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//显示版本号
		TextView tvVersion=(TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号"+"\n"+TabHostActivity.version+"\n");
		
	}


	/**
	 * 获取用户车辆违章信息
	 */
	private void getIllegal() {
		String url="http://api.carservice.example/Service/MobileAPI.asmx";
		String methodName="GetViolateLogs";
		String[] names={"carID","Uid","start"};
		// Values pair with names by position: carID comes from TabHostActivity.car, Uid is fixed
		// at "0", and start comes from index, so page 1 gives "1".
		String[] values={TabHostActivity.car.getCarsID()+"", "0",  index+""};
		HttpThread webservice=new HttpThread(getString(R.string.webservice_namespace), methodName, url, handler, names, values, null);
		// handleMessage acts only on msg.what 0; any other value falls through to default and is
		// ignored.
		webservice.setWhatSign(0);
		webservice.doStart(handler);
		//对显示信息提示框进行判断是初始化
		if (dialog==null) {
			dialog=new MyProgressDialog(this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				//关闭加载提示框
				if (dialog!=null) {
					dialog.dismiss();
					// Nulling the field makes the next getIllegal build a new dialog instead of
					// reusing a dismissed one.
					dialog=null;
				}
				
				String result=msg.getData().getString("result");
				JSONTokener jsonParserFirst=new JSONTokener(result);
				// A "timeout" result skips parsing, so the list and the tip stay unchanged and no
				// message is shown.
				if(!result.equals("timeout")){
					//继续解析
					try {
						JSONObject entityFirst=(JSONObject) jsonParserFirst.nextValue();
						int resultType=entityFirst.getInt("ResultFlag");
						String resultMsg=entityFirst.getString("ResultMsg");
						// Only ResultFlag 0 replaces data with the list that Gson parses from
						// ResultMsg through the TypeToken; any other flag keeps the previous data,
						// which is null on a first load.
						if(resultType == 0){
							//获取到网页返回内容
							data=(List<ViolateLogsEntity>) JsonUtil.jsonToList(resultMsg, new TypeToken<List<ViolateLogsEntity>>(){}.getType());//解析json数据
						}
						if(data != null){
								// The adapter and the count tip are set only when no adapter
								// exists yet; for example, a first reply with 3 records shows
								// "共有3个违章".
								if(adapter==null){
									//给提示框赋值
									tvTip.setText("共有"+data.size()+"个违章");
									adapter=new IllegalAdapter(data,MessageCenter.this);
									lvIllegal.setAdapter(adapter);
								}
							// An empty list still gets an adapter above; the tip is then
							// overwritten with the no-result text and a toast is shown.
							if(data.size()==0){
								tvTip.setText("系统查询无结果,您可以手动查询");
								Toast.makeText(MessageCenter.this, "您没有新的违章信息。", Toast.LENGTH_SHORT).show();
							}
						}else{
							//获取网页没有返回内容
							tvTip.setText("系统查询无结果,您可以手动查询");
							Toast.makeText(MessageCenter.this, "您没有新的违章信息。", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// JSON errors are only printed; the dialog is already dismissed, so the
						// page stays as it was.
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		 }
	  }
	};
}
