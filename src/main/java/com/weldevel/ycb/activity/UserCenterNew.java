/*
 * Shows the signed-in user's account name and current plate number, and routes taps on its rows to
 * other screens, a vehicle picker, an update check or sign-out. On startup it reads two preference
 * files. The vehicle picker reads the shared static car list on TabHostActivity, writes the chosen
 * car back to that list and to SaveConfigInfo, then re-runs setData so the plate label shows the
 * choice. The update check runs UpdateClass off the main thread, which downloads and parses an XML
 * description. Back on the main thread it compares the parsed versionCode with the installed one
 * and either offers a link or shows a toast.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.MyApplication;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.UpdateInfo;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.UpdateUtil;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every clickable row uses this activity as its listener, so onClick has to tell the rows apart by
 * view id.
 */
public class UserCenterNew extends Activity implements View.OnClickListener {

	//这个是打开新窗口的
	private View changePwd;
	private View carInfo;
	private View terminalInfo;
	private View clientService;
	private View carFix;
	private View checkUpdate;
	private View setCurCar;

	private View quitBtn;
	
	private TextView accountTv;//账号
	private TextView carNoTv;//车牌号码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_center_new);
		// 初始化控件
		inital();
		// 设置视图
		setData();

		// Registers this activity with the application object, whose removeAllActivity is what the
		// sign-out branch of onClick calls.
		MyApplication app = (MyApplication) getApplicationContext();
		app.addActivity(this);
	}

	// 初始化控件
	private void inital() {
		changePwd = findViewById(R.id.resetpaswd_tv);
		changePwd.setOnClickListener(this);

		carInfo = findViewById(R.id.car_info);
		terminalInfo = findViewById(R.id.terminal_info);
		clientService = findViewById(R.id.carService_info);
		carFix = findViewById(R.id.carFix_info);
		checkUpdate = findViewById(R.id.updateClickArea);
		setCurCar = findViewById(R.id.setCurCar);

		carInfo.setOnClickListener(this);
		terminalInfo.setOnClickListener(this);
		clientService.setOnClickListener(this);
		carFix.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		setCurCar.setOnClickListener(this);

		quitBtn = findViewById(R.id.btn_quitAccount);
		quitBtn.setOnClickListener(this);

		accountTv=(TextView)findViewById(R.id.account_tv);
		carNoTv=(TextView)findViewById(R.id.carno_tv);
	}

	// 设置数据
	private void setData() {
		// The global file maps to the logged-in user name, which keys the per-user SaveConfigInfo;
		// an absent entry gives an empty key rather than null.
		SharedPreferences globalPref = getSharedPreferences(
				"GlobalConficFileName", MODE_PRIVATE);

		String userNameKey = globalPref.getString("LoginUserName", "");
		SaveConfigInfo save = new SaveConfigInfo(this, userNameKey);

		// 获取车牌号
		carNoTv.setText(save.getCarNo());

		// The account label is read from a different file and key than the config key above.
		SharedPreferences pref = getSharedPreferences("UserInfoPrefName",
				MODE_PRIVATE);
		// 账户
		accountTv.setText(pref.getString("UserName", ""));
	}

	/**
	 * Starts the asynchronous check; its result arrives in UpdateClass.onPostExecute on the main
	 * thread.
	 */
	private void performCheckOperateion() {
		try {
			String path = "https://www.updates.example/updateInfo.xml";
			UpdateClass update = new UpdateClass();
			// An AsyncTask instance can execute only once, so each tap builds a new one.
			update.execute(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for branches that act in place (update check, car picker, sign-out), so only
		// the navigation cases start an activity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.resetpaswd_tv:
			// 重置密码
			intent = new Intent(this, ChangPassword.class);
			break;
		case R.id.car_info:
			// 车辆信息
			intent = new Intent(this, SettingNew.class);
			break;
		case R.id.terminal_info:
			// 终端信息
			intent = new Intent(this, CarNew.class);
			break;
		case R.id.carService_info:
			// 客户服务
			intent = new Intent(this, Suggestion.class);
			break;
		case R.id.carFix_info:
			// 车辆维修
			intent = new Intent(this, Suggestion.class);
			// Opens the same screen as customer service; this extra flag is the only thing that
			// marks the repair entry.
			intent.putExtra("isCarFixed", true);
			break;
		case R.id.updateClickArea:
			performCheckOperateion();
			break;
		case R.id.setCurCar:
			initalCarNos();
			break;
		case R.id.btn_quitAccount:
			// 注销登陆，结束所有界面
			MyApplication app = (MyApplication) getApplicationContext();
			app.removeAllActivity();
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	/**
	 * Builds the plate list in the same order as TabHostActivity.cars, so a dialog position maps
	 * straight back to a car; with cars [A, B], choosing position 1 selects B.
	 */
	private void initalCarNos() {
		if (TabHostActivity.cars.size() > 0) {
			String[] carNos = new String[TabHostActivity.cars.size()];
			for (int i = 0; i < TabHostActivity.cars.size(); i++) {
				UserCarsEntity uc = TabHostActivity.cars.get(i);
				carNos[i] = uc.getCarNo();
			}
			SharedPreferences globalPref = getSharedPreferences(
					"GlobalConficFileName", MODE_PRIVATE);
			String userNameKey = globalPref.getString("LoginUserName", "");
			SaveConfigInfo csi = new SaveConfigInfo(this, userNameKey);
			// The previously saved position preselects an item in the dialog.
			int lastIndex = csi.getSelectedIndex();

			changeCar(carNos, lastIndex);
		} else {
			// With no bound cars, no dialog is shown, only this toast.
			Toast.makeText(this, "你未绑定车辆", Toast.LENGTH_SHORT).show();
		}
	}

	private void changeCar(final String[] carNos, int index) {

		try {
			new AlertDialog.Builder(this)
			.setTitle("选择车辆")
			.setSingleChoiceItems(
					carNos,
					index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// which is the tapped list position; the non-negative check rules out
							// button indices, which DialogInterface defines as negative constants.
							if (which >= 0) {
								// Replaces the current car only when one is already set. The
								// terminal serial, index and plate are then persisted, and setData
								// reloads the plate label from SaveConfigInfo.
								if (TabHostActivity.car != null) {
									TabHostActivity.car = TabHostActivity.cars
											.get(which);

									SharedPreferences globalPref = getSharedPreferences("GlobalConficFileName",MODE_PRIVATE);
									SaveConfigInfo save = new SaveConfigInfo(
											UserCenterNew.this,
											globalPref.getString("LoginUserName", ""));
									save.saveTid(TabHostActivity.car.getTermSerial());
									//保存选择索引
									save.saveSelectedIndex(which);
									//保存车牌号码
									save.saveCarNo(TabHostActivity.car.getCarNo());
									//刷新
									setData();
								}

								// Swaps the per-car setting by the same index, so carsettings must
								// line up position by position with cars.
								if (TabHostActivity.carsetting!= null) {
									TabHostActivity.carsetting=TabHostActivity.carsettings.get(which);
								}
							}

							// A single tap both selects and closes; the dialog has no confirm
							// button, only cancel.
							dialog.dismiss();
						}
					}
					).setNegativeButton("取消", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches and parses the update XML in the background and returns null on any failure.
	 */
	private class UpdateClass extends AsyncTask<String, Void, UpdateInfo> {

		@Override
		protected UpdateInfo doInBackground(String... params) {
			String serverPath = params[0];
			URL url;
			try {
				url = new URL(serverPath);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Gives up connecting after 5000 ms; the exception lands in the catch blocks and
				// null is returned.
				conn.setConnectTimeout(5000);
				InputStream in = conn.getInputStream();
				return getUpdateInfo(in);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Walks pull events until END_DOCUMENT and fills fields from elements named version, url,
		 * description and versionCode wherever they appear. Unknown tags are skipped, and a
		 * missing tag leaves its field at the default. For example, <versionCode>12</versionCode>
		 * sets 12, while non-numeric text throws NumberFormatException to the caller.
		 */
		public UpdateInfo getUpdateInfo(InputStream in) throws Exception {

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");

			System.out.println(parser.toString());

			int type = parser.getEventType();
			UpdateInfo upInfo = new UpdateInfo();

			System.out.println(type + " 1");
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("version")) {
						upInfo.setVersion(parser.nextText());
					} else if (parser.getName().equals("url")) {
						upInfo.setUrl(parser.nextText());
					} else if (parser.getName().equals("description")) {
						upInfo.setDescription(parser.nextText());
					} else if (parser.getName().equals("versionCode")) {
						upInfo.setVersionCode(Integer.valueOf(parser
								.nextText()));
					}
					break;
				}
				// Advances after every event, including after nextText, which leaves the parser on
				// the element's END_TAG.
				type = parser.next();
			}
			return upInfo;
		}

		@Override
		protected void onPostExecute(final UpdateInfo result) {
			try {
				UpdateUtil util = new UpdateUtil(getApplicationContext());
				performUpdate(util.getVersionCode(), result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean ifUpdate(int cur, final UpdateInfo result) {

			// Only a strictly greater remote code counts: installed 5 vs remote 6 gives true, 6 vs
			// 6 gives false.
			if (cur < result.getVersionCode()) {
				return true;
			} else {
				return false;
			}
		}

		private void performUpdate(int cur, final UpdateInfo result) {
			boolean update = ifUpdate(cur, result);

			if (update) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterNew.this)
						.setTitle("版本升级")
						.setMessage(result.getDescription())
						.setPositiveButton("升级",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Hands the download URL to whatever app handles
										// ACTION_VIEW, such as a browser; this activity does not
										// download anything itself.
										Uri uri = Uri.parse(result.getUrl());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									// Cancel only dismisses the dialog.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
				builder.create().show();
			} else {
				Toast.makeText(UserCenterNew.this, "已经是最新版本.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
