/*
 * Switches a vehicle's power on or off through a web service, then polls until the change is
 * confirmed or given up. open or close show a non-cancelable dialog and start an OperateOilThread,
 * whose reply id comes back to MyHandler as DataResult. MyHandler then calls
 * startCheckOperateResult, which asks for the outcome every 2 seconds on a scheduled executor and
 * posts each answer as OperateResultData. MyHandler ends the polling and the dialog on the first
 * success or after 15 failed answers; onDestroy shuts down any executor still running.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weldevel.ycb.R;
import com.weldevel.ycb.util.ExceptionHelper;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电源控制界面
 */
public class ElectroActivityControl extends Activity {
	private ToggleButton togleBtn;
	private Button closeBtn;
	private Button openBtn;
	private TextView carNoTv;
	private String tid;
	private ProgressDialog ringProgressDialog;
	/**
	 * The handler is created with the activity and lives as long as it, so its failure counter is
	 * shared by every open and close request.
	 */
	private MyHandler myHandler = new MyHandler(this);
	private static final int DataIsNull = 1;
	private static final int DataResult = 2;
	private static final int OperateResultData = 3;
	private ScheduledThreadPoolExecutor executor;
	private final String TAG = "ElectroActivityControl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_electrocontrol);
		initalView();
		SharedPreferences share = getSharedPreferences("GlobalConficFileName",
				MODE_PRIVATE);
		String loginName = share.getString("LoginUserName", "");
		SaveConfigInfo config = new SaveConfigInfo(this, loginName);
		carNoTv.setText(config.getCarNo());
		// tid is read once here and is sent with every open and close request.
		tid = config.getTid();
	}

	@Override
	public void onDestroy() {
		if (executor != null) {
			executor.shutdown();
		}
		super.onDestroy();
	}

	private void initalView() {
		carNoTv = (TextView) findViewById(R.id.carNoTv);
		togleBtn = (ToggleButton) findViewById(R.id.electroTogBtn);

		/*
		 * 不需要ToggleButton，所以设置成不可见
		 */
		togleBtn.setVisibility(View.GONE);
		closeBtn = (Button) findViewById(R.id.closeBtn);
		openBtn = (Button) findViewById(R.id.openBtn);
		closeBtn.setVisibility(View.VISIBLE);
		openBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * 关闭电动车电源
	 * 
	 * @param view
	 */
	public void close(View view) {
		ringProgressDialog = ProgressDialog.show(ElectroActivityControl.this,
				"", "正在关闭电动车");
		ringProgressDialog.setCancelable(false);
		// Each request gets a new thread object, because a Thread can be started only once and
		// OperateOilPower calls start().
		OperateOilThread req = new OperateOilThread(myHandler,
				"http://www.api.example/Service/MobileAPI.asmx");
		req.OperateOilPower(tid, false);

	}

	/**
	 * 打开电动车
	 * 
	 * @param view
	 */
	public void open(View view) {
		ringProgressDialog = ProgressDialog.show(ElectroActivityControl.this,
				"", "正在打开电动车");
		ringProgressDialog.setCancelable(false);
		OperateOilThread req = new OperateOilThread(myHandler,
				"http://www.api.example/Service/MobileAPI.asmx");
		req.OperateOilPower(tid, true);
					

	}

	/*
	 * 此方法是开启一个计划任务，定时请求后台电动车电源打开关闭情况，便于动态显示电动车电源状态
	 */
	public void startCheckOperateResult(final String refId,
			final String webBase) {// 2秒发送一次请求

		executor = (ScheduledThreadPoolExecutor) Executors
				.newScheduledThreadPool(2);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// The URL goes through a static setter on WebServiceHelper rather than with the
				// call, so it is set again right before each request.
				WebServiceHelper.setSERVICE_URL(webBase);
				String result = WebServiceHelper.GetOperateOilPowerResult(refId);
				try {
					JSONObject oneObject = new JSONObject(result);// 获取是否打开电动车成功
					// A missing ResultMsg key, or a value that is neither a boolean nor the text
					// true or false, throws JSONException and goes to the catch below.
					boolean obj = oneObject.getBoolean("ResultMsg");
					Message msg = myHandler.obtainMessage();
					msg.obj = obj;
					msg.what = OperateResultData;
					myHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// an empty or malformed reply counts as one more poll without success
					myHandler.obtainMessage(OperateResultData, false).sendToTarget();
				}

			}

		};
		// 每隔2秒发送一次
		executor.scheduleAtFixedRate(r, 0, 2, TimeUnit.SECONDS);
	}

	private class OperateOilThread extends Thread {
		private MyHandler handler;
		private boolean isOpen;
		private String tid;
		private String webBase;

		public OperateOilThread(MyHandler handler, String webBase) {
			this.handler = handler;
			this.webBase = webBase;
		}

		/**
		 * Stores the arguments before calling start(), so run() sees tid and isOpen; calling it
		 * twice on one instance throws IllegalThreadStateException.
		 */
		public void OperateOilPower(String tid, boolean isOpen) {
			this.tid = tid;
			this.isOpen = isOpen;
			start();
		}

		public void run() {
			WebServiceHelper.setSERVICE_URL(webBase);
			String result = WebServiceHelper.OperateOilPower(tid, isOpen);
			try {
				JSONObject oneObject = new JSONObject(result);
				// Both an object that ExceptionHelper.isNull reports and unparsable text end as
				// DataIsNull, which shows a hint and dismisses the dialog.
				if (ExceptionHelper.isNull(oneObject))
					handler.sendEmptyMessage(DataIsNull);// 没有获取到数据
				else {
					Message msg = handler.obtainMessage();
					// ResultMsg here is the reference id that the polling step passes to
					// GetOperateOilPowerResult.
					msg.obj = oneObject.getString("ResultMsg");
					msg.what = DataResult;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DataIsNull);
			}
		}
	}

	private static class MyHandler extends Handler {
		/**
		 * Holding the activity weakly lets it be collected while messages are still queued;
		 * messages that arrive after that are dropped by the null check.
		 */
		private WeakReference<ElectroActivityControl> wActivity;
		private int checkTime = 0;

		public MyHandler(ElectroActivityControl activity) {
			wActivity = new WeakReference<ElectroActivityControl>(activity);
		}

		public void handleMessage(Message msg) {
			ElectroActivityControl instance = wActivity.get();
			if (instance != null) {
				switch (msg.what) {

				case DataIsNull:
					Toast.makeText(instance,
							instance.getResources().getString(R.string.NoDataHint),
							Toast.LENGTH_SHORT).show();// 提示返回数据为空
					instance.ringProgressDialog.dismiss();
					break;
				case DataResult:
					String GUID = (String) msg.obj;
					instance.startCheckOperateResult(GUID, "http://www.api.example/Service/MobileAPI.asmx");
					break;
				case OperateResultData:
					boolean result = (Boolean) msg.obj;

					if (result) {
						instance.executor.shutdown();
						instance.ringProgressDialog.dismiss();
						Toast.makeText(instance, "发送成功", Toast.LENGTH_SHORT)
								.show();
						// Resetting here keeps a later request from starting with failures left
						// over from this one.
						checkTime = 0;

					} else {
						checkTime++;// 每次+1,发送30秒后检查Time=15,提示错误
						// Polls run at 0, 2, 4 … seconds, so the fifteenth false answer arrives
						// about 28 seconds after polling begins; at 15 the executor stops, the
						// dialog closes and the counter resets for the next request.
						if (checkTime == 15) {
							instance.executor.shutdown();
							instance.ringProgressDialog.dismiss();
							Toast.makeText(instance, "发送失败", Toast.LENGTH_SHORT)
									.show();
							checkTime = 0;
						}
					}

					break;

				}
			}
		}
	}

}
