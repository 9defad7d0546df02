/*
 * Triggers a remote location request for the user's current car when the phone is shaken.
 * ShakeListener calls onShake, which plays the split-picture animation, stops listening, and plays
 * a sound and vibration. Two seconds later it either warns that no car is bound or sends a
 * getPosition call through HttpThread, and that delayed step ends by re-arming the listener. The
 * handler turns the reply's resultType into a status toast, while onDestroy stops the listener and
 * drops any pending work.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.Service;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.GatewayPackage_locationEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.listener.ShakeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShakeActivity extends Activity {
	Vibrator mVibrator;
	ShakeListener mShakeListener = null;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private RelativeLayout mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shake);
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		// Removes the delayed locate step as well as any queued reply, so neither runs against a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	public void initView() {

		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		mTitle = (RelativeLayout) findViewById(R.id.shake_title_bar);

		mShakeListener = new ShakeListener(ShakeActivity.this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				startAnim(); // 开始 摇一摇手掌动画
				// Stopping here ignores further shakes until the delayed runnable restarts the
				// listener, so one shake sends at most one request.
				mShakeListener.stop();
				startVibrato(); // 开始 震动
				// The 2000 ms delay matches the animation, whose two one-second halves end at two
				// seconds.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (TabHostActivity.cars.isEmpty()) {
							Toast.makeText(ShakeActivity.this, "您未绑定任何车辆",
									Toast.LENGTH_SHORT).show();
						} else {
							/**
							 * 如果用户有车辆信息
							 */
							Toast.makeText(ShakeActivity.this, "立即定位",
									Toast.LENGTH_SHORT).show();
							System.out.println(TabHostActivity.user.getUserID()
									+ "...");

							String namespace = "http://tempuri.org/";
							String method = "getPosition";
							String endpoint = "http://api.vehicle-service.example/Service/MobileAPI.asmx";
							String params[] = { "userId", "terminalnum" };
							// The user ID becomes text by concatenation with an empty string, and
							// the terminal serial comes from TabHostActivity.car, so the request
							// targets that car.
							String values[] = {
									TabHostActivity.user.getUserID() + "",
									TabHostActivity.car.getTermSerial() };
							Log.e("getpostion", endpoint + "/" + method + "?"
									+ params[0] + values[0] + "&" + params[1]
									+ values[1]);
							System.out.println(values[0] + " ..  ..");
							final String resultskey[] = { "resultType",
									"locationEntity" };
							HttpThread webservice = new HttpThread(namespace,
									method, endpoint, handler, params, values,
									resultskey);
							Log.e("imgBtn", "press!");
							webservice.setTimeout(5);
							webservice.doStart(handler);
						}

						// Runs on both branches, so the vibration is cut off and shaking is
						// re-armed whether or not a request was sent.
						mVibrator.cancel();
						mShakeListener.start();
					}
				}, 2000);

			}

		});
	}

	/**
	 * Each half of the picture slides by half its own height and back. The upper part moves up
	 * over the first second, then a second translation starting at one second adds an equal and
	 * opposite offset, so at two seconds it is back where it began; the lower part mirrors this
	 * downward.
	 */
	public void startAnim() { // 定义摇一摇动画动画
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);

	}

	public void startVibrato() { // 定义震动
		MediaPlayer mp = MediaPlayer.create(this, R.raw.awe); // 设置铃音
		mp.setLooping(false);// 是否循环播放
		mp.start();
		// Android reads the pattern as wait 500 ms, vibrate 200 ms, pause 500 ms, vibrate 200 ms,
		// and -1 means it plays once without repeating.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	public void shake_activity_back(View v) {
		finish();
	}

	/**
	 * 摇一摇立即定位返回接口
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A "timeout" result gets its own toast. Anything else must be a JSON array whose
			// first object holds resultType and entity, otherwise the JSONException branch reports
			// failure.
			String result = msg.getData().getString("result");
			if (result.equals("timeout")) {
				Toast.makeText(ShakeActivity.this, "连接超时", Toast.LENGTH_SHORT)
						.show();
			} else {
				JSONTokener jsonParser = new JSONTokener(result);
				try {
					JSONArray jsonArray = new JSONArray(jsonParser);
					JSONObject resultObj = jsonArray.getJSONObject(0);
					int resultType = resultObj.getInt("resultType");
					JSONObject jsonEntity = resultObj.getJSONObject("entity");
					GatewayPackage_locationEntity point = JsonUtil
							.jsonToBean(jsonEntity.toString(),
									GatewayPackage_locationEntity.class);
					String status;
					// Codes 0 to 3 map to fixed messages, and any other value is shown as a failed
					// location.
					switch (resultType) {
					case 0:
						status = "指令下发成功";
						break;
					case 1:
						status = "终端不在线";
						break;
					case 2:
						status = "该终端正在进行定位操作,请稍后再试";
						break;
					case 3:
						status = "该终端正在监听,请稍后再试";
						break;
					default:
						status = "定位失败";
						break;
					}
					System.out.println(resultType);
					Toast.makeText(ShakeActivity.this, status,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShakeActivity.this, "指令下发失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 点击时播放摇一摇动画
	public void linshi(View v) {
		startAnim();
	}
}
