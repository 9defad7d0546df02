/*
 * Signs a user in through a web service and opens the next screen with the account data it
 * returns. init wires up the form and links and restores remembered credentials; login then starts
 * an HttpThread whose reply reaches MyHandler on the UI thread. MyHandler reads ResultFlag and
 * ResultMsg, shows a toast for flags 1 to 4, and otherwise stores preferences and parses ResultMsg
 * as a JSON object holding user, cars, carsSettings, drive and fault. It then launches FistLogin
 * when the user name is empty, or TabHostActivity otherwise, with request code 2, and
 * onActivityResult closes this screen when that child returns.
 */
package com.weldevel.ycb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.activity.FistLogin;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Login extends Activity {
    private EditText usernameEdt;
    private EditText passwordEdt;
    private Button loginBtn;
    private Button registerBtn;
    private Button forgetBtn;
    private CheckBox remberPwd;
    private MyProgressDialog dialog;
    private Resources res;
    /**
     * cars and carssetings start empty in init and are filled by MyHandler; carssetings is
     * appended to and never cleared, so each successful login in the same instance adds further
     * entries.
     */
    private ArrayList<UserCarsEntity> cars; // 用户车辆
    private ArrayList<CarSettingEntity> carssetings; // 车辆信息
    private UsersEntity user; // 用户信息
    private TextView tvGetPassword; // 找回密码
    private TextView tvRegister;
    private TextView tryTextView; // try
    private DriveListEntity drive;// 行程
    private FaultEntity fault;// 故障

    /**
     * Holds the activity only through a WeakReference, so a pending reply does not keep a
     * destroyed Login alive.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        init();
        // Registers this activity with the application object through addActivity.
        MyApplication ma = (MyApplication) getApplicationContext();
        ma.addActivity(this);
    }

    /**
     * When the "autologin" flag in "lastlocation" is set, signs in with the stored username and
     * password; these are the keys GridViewMenu's logout clears.
     */
    private void initLogin() {
        SharedPreferences autologin = getSharedPreferences("lastlocation",
		        MODE_PRIVATE);
        boolean auto = autologin.getBoolean("autologin", false);
        if (auto) {
	        String username = autologin.getString("username", "");
	        String password = autologin.getString("password", "");
	        login(username, password);
	        System.out.println(1);
        }
    }

    public void init() {
        res = getResources();
        loginBtn = (Button) findViewById(R.id.login_login_btn);
        usernameEdt = (EditText) findViewById(R.id.login_user_edit);
        passwordEdt = (EditText) findViewById(R.id.login_passwd_edit);
        remberPwd = (CheckBox) findViewById(R.id.auto_login);
        tvGetPassword = (TextView) findViewById(R.id.tv_login_getpassword);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tryTextView = (TextView) findViewById(R.id.tryTextView);
        cars = new ArrayList<UserCarsEntity>();
        carssetings = new ArrayList<CarSettingEntity>();

        // A login is attempted only when checkLogin finds both fields non-empty; otherwise a toast
        // asks for the account and password.
        loginBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
		        if (checkLogin(usernameEdt.getText().toString(),
				        passwordEdt.getText().toString())) {
			        login(usernameEdt.getText().toString(), passwordEdt
					        .getText().toString());
		        } else {
			        Toast.makeText(Login.this, "请输入账号或密码",
					        Toast.LENGTH_SHORT).show();
		        }
	        }
        });
        tvGetPassword.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
		        Uri uri = Uri.parse("http://www.vehicle-service.example/ForgetPwd.aspx");
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);
	        }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View arg0) {
		        Uri uri = Uri.parse("http://www.vehicle-service.example/RegisterWeb.aspx");
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);
	        }
        });

        // Restores the checkbox before its listener is attached, so setting the saved state does
        // not trigger a preference write.
        checkCheckBox();
        remberPwd
		        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			        @Override
			        public void onCheckedChanged(CompoundButton arg0,
					        boolean isChecked) {
				        // Toggling stores the flag; only a checked box also stores the current
				        // field text, while unchecking leaves old values that checkCheckBox then
				        // ignores.
				        SharedPreferences userPref = getSharedPreferences(
						        "UserInfoPrefName", MainActivity.MODE_PRIVATE);
				        SharedPreferences.Editor editor = userPref.edit();
				        editor.putBoolean("RemberPwd", isChecked);
				        if (isChecked) {
					        editor.putString("UserName", usernameEdt.getText()
							        .toString());
					        editor.putString("Password", passwordEdt.getText()
							        .toString());
				        }
				        editor.commit();
			        }
		        });

        tryTextView.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View arg) {
		        // Unchecking first means these fixed credentials are not marked to be remembered;
		        // the listener fires only if the box was checked.
		        remberPwd.setChecked(false);
		        usernameEdt.setText("abtest");
		        passwordEdt.setText("123456");
		        login("abtest", "123456");
	        }
        });

    }

    // 检查是否记住密码，如果记住则填入保存的账号和密码
    private void checkCheckBox() {
        SharedPreferences userPref = getSharedPreferences("UserInfoPrefName",
		        MainActivity.MODE_PRIVATE);
        boolean isRember = userPref.getBoolean("RemberPwd", false);
        remberPwd.setChecked(isRember);
        if (isRember) {
	        usernameEdt.setText(userPref.getString("UserName", ""));
	        passwordEdt.setText(userPref.getString("Password", ""));
        }
    }

    /**
     * Sends the credentials as given, with no trimming; the progress dialog is created once and
     * reused until MyHandler clears it.
     */
    public void login(String username, String password) {
        String namespace = getString(R.string.webservice_namespace);
        String method = "Login";
        String endPoint = "https://www.vehicle-service.example/Service/MobileAPI.asmx";
        String[] paramsKey = { "UserName", "Password" };
        String[] paramsValue = { username, password };
        HttpThread webservice = new HttpThread(namespace, method, endPoint,
		        myHandler, paramsKey, paramsValue, null);
        webservice.doStart(myHandler);
        if (dialog == null) {
	        dialog = new MyProgressDialog(this);
	        dialog.setDialog();
	        dialog.setMessage("加载中");
        }
        dialog.show();
    }

    private static class MyHandler extends Handler{
        private WeakReference<Login> wActivity;

        public MyHandler(Login activity) {
	        wActivity = new WeakReference<Login>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
	        // The activity may already have been collected, in which case the reply is dropped.
	        Login activity = wActivity.get();
	        if (activity != null) {
		        if (activity.dialog != null) {
			        activity.dialog.dismiss();
			        activity.dialog = null;
		        }
		        Bundle bundle = msg.getData();
		        String result = bundle.getString("result");
		        JSONTokener jsonParserFirst = new JSONTokener(result);
		        // Defaults to 2 so that a reply that fails to parse counts as a failure; it then
		        // shows resultMsg, which is still the empty string.
		        int resultType = 2;
		        String resultMsg = "";
		        try {
			        // result must be non-null; only a non-timeout reply is parsed, as a JSON
			        // object with ResultFlag and ResultMsg.
			        if(!result.equals("timeout")){
				        JSONObject entityFirst = (JSONObject) jsonParserFirst.nextValue();
				        resultType = entityFirst.getInt("ResultFlag");
				        resultMsg = entityFirst.getString("ResultMsg");
			        }
		        } catch (JSONException e) {
			        e.printStackTrace();
		        }
		        if (result.equals("timeout")) {
			        Toast.makeText(activity, "连接超时", Toast.LENGTH_SHORT).show();
		        } else {
			        // Any flag outside 1 to 4 counts as success, for example 0 or 5.
			        if (resultType == 2 || resultType == 1
					        || resultType == 3 || resultType == 4) {
				        Toast.makeText(
						        activity,
						        resultMsg,
						        Toast.LENGTH_SHORT).show();
				        return;
			        } else {
				        // Both branches save the typed name and password; they differ only in the
				        // RemberPwd flag, which decides whether checkCheckBox refills the form.
				        if (activity.remberPwd.isChecked()) {
					        SharedPreferences userPref = activity.getSharedPreferences(
							        "UserInfoPrefName",
							        MainActivity.MODE_PRIVATE);
					        SharedPreferences.Editor editor = userPref.edit();
					        editor.putBoolean("RemberPwd", true);
					        editor.putString("UserName", activity.usernameEdt.getText()
							        .toString());
					        editor.putString("Password", activity.passwordEdt.getText()
							        .toString());
					        editor.commit();
				        } else {
					        SharedPreferences userPref = activity.getSharedPreferences(
							        "UserInfoPrefName",
							        MainActivity.MODE_PRIVATE);
					        SharedPreferences.Editor editor = userPref.edit();
					        editor.putBoolean("RemberPwd", false);
					        editor.putString("UserName", activity.usernameEdt.getText()
							        .toString());
					        editor.putString("Password", activity.passwordEdt.getText()
							        .toString());
					        editor.commit();
				        }

				        // LoginUserName must be stored before saveTid runs, because saveTid reads
				        // it back to key its SaveConfigInfo.
				        activity.getSharedPreferences("GlobalConficFileName", MainActivity.MODE_PRIVATE).edit().putString("LoginUserName",
						        activity.usernameEdt.getText().toString()).commit();
				        // On success ResultMsg is itself JSON text carrying the account payload.
				        JSONTokener jsonParser = new JSONTokener(resultMsg);
				        try {
					        JSONObject entity = (JSONObject) jsonParser.nextValue();
					        activity.user = JsonUtil.jsonToBeanDateSerializer(
							        entity.getJSONObject("user").toString(),
							        UsersEntity.class, "yyyy-MM-dd hh:mm");
					        // The TypeToken keeps the generic element type, so the list is built
					        // from UserCarsEntity objects.
					        activity.cars = (ArrayList<UserCarsEntity>) JsonUtil.jsonToList(
							        entity.getJSONArray("cars")
									        .toString(),
							        new TypeToken<List<UserCarsEntity>>() {
							        }.getType());
					        // Called only after cars is set, because saveTid reads the first car.
					        activity.saveTid();
					        JSONArray jsonCarsSettings = entity.getJSONArray("carsSettings");
					        if (jsonCarsSettings != null
							        && !jsonCarsSettings.toString().equals("")) {
						        for (int i = 0; i < jsonCarsSettings.length(); i++) {
							        JSONObject jsonCarsSetting = (JSONObject) jsonCarsSettings
									        .opt(i);
							        // Each setting is copied field by field; a missing key makes
							        // getString or getInt throw, which skips the rest of the
							        // parsing, including drive and fault.
							        CarSettingEntity carsetting = new CarSettingEntity();
							        carsetting.setBrand(jsonCarsSetting
									        .getString("Brand"));
							        carsetting.setCarType(jsonCarsSetting
									        .getString("CarType"));
							        carsetting.setCerNo(jsonCarsSetting
									        .getString("CerNo"));

							        carsetting.setEngineNo(jsonCarsSetting
									        .getString("EngineNo"));
							        carsetting.setModel(jsonCarsSetting
									        .getString("Model"));
							        carsetting.setVIN(jsonCarsSetting
									        .getString("VIN"));
							        carsetting.setVType(jsonCarsSetting
									        .getInt("VType"));
							        carsetting.setAlarmMobile(jsonCarsSetting
									        .getString("AlarmMobile"));
							        carsetting.setSeries(jsonCarsSetting
									        .getString("Series"));
							        carsetting.setBrandValue(jsonCarsSetting
									        .getString("BrandValue"));
							        carsetting.setSeriesValue(jsonCarsSetting
									        .getString("SeriesValue"));
							        carsetting.setModelValue(jsonCarsSetting
									        .getString("ModelValue"));
							        activity.carssetings.add(carsetting);
						        }
					        }
					        activity.drive = JsonUtil.jsonToBean(
							        entity.getJSONObject("drive").toString(),
							        DriveListEntity.class);
					        activity.fault = JsonUtil.jsonToBean(
							        entity.getJSONObject("fault").toString(),
							        FaultEntity.class);

				        } catch (JSONException e) {
					        e.printStackTrace();
				        }

				        // Moves on only with a nonzero user ID; otherwise resultMsg is shown as a
				        // toast.
				        if (activity.user != null && activity.user.getUserID() != 0) {
					        SharedPreferences sp = activity.getSharedPreferences(
							        "lastlocation", MainActivity.MODE_PRIVATE);
					        long userID = sp.getLong("userID", 0);
					        // When a different account signs in, the stored "userID" in
					        // "lastlocation" is set to -1; the same account leaves it untouched.
					        if (activity.user.getUserID() != userID) {
						        SharedPreferences.Editor et = sp.edit();
						        et.putLong("userID", -1);
						        et.commit();
					        }
					        Intent intent;
					        // An empty or null user name sends the user to FistLogin instead of
					        // the main tabs.
					        if (activity.user.getUserName() == null
							        || activity.user.getUserName().equals("")) {
						        intent = new Intent(activity,FistLogin.class);
					        } else {
						        intent = new Intent(activity,TabHostActivity.class);
					        }
					        intent.putExtra("user", activity.user);
					        intent.putExtra("cars", activity.cars);
					        intent.putExtra("carsettings", activity.carssetings);
					        intent.putExtra("drive", activity.drive);
					        intent.putExtra("fault", activity.fault);
					        // Request code 2 is the one onActivityResult checks.
					        activity.startActivityForResult(intent, 2);
				        } else {
					        Toast.makeText(activity, resultMsg,
							        Toast.LENGTH_SHORT).show();
				        }
			        }
		        }
	        }
        }
    }

    /**
     * True only when both strings are non-empty; whitespace counts as content, so "   " passes.
     */
    private boolean checkLogin(String username, String pwd) {
        boolean flag = true;
        if ((username.equals("") || pwd.equals(""))) {
	        flag = false;
        }
        return flag;
    }

    /**
     * Saves the first car's user ID and terminal serial through SaveConfigInfo under the stored
     * login name; nothing is saved when the account has no cars.
     */
    private void saveTid() {
        SharedPreferences globalConficPre = getSharedPreferences(
		        "GlobalConficFileName", MODE_PRIVATE);
        String userName = globalConficPre.getString("LoginUserName", "");
        SaveConfigInfo globalConfic = new SaveConfigInfo(this, userName);
        UserCarsEntity carEntity;
        if (cars.size() > 0) {
	        carEntity = cars.get(0);
	        globalConfic.saveConfig(carEntity.getUserID() + "",
			        carEntity.getTermSerial());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 finishes this screen only with result code 1, while any result for request 2
        // finishes it whatever the result code is.
        if (requestCode == 1 && resultCode == 1) {
	        finish();
        }
        if(requestCode==2&&requestCode==2){
	        finish();
        }
    }
}
