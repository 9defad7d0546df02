/*
 * Shows a ten-cell grid menu for the signed-in user and routes each tap to another screen or
 * action. onCreate reads the user and car list from the launching intent into static fields and
 * makes the first car current. It builds the car-number list for the change-car dialog, then
 * initData fills the cell maps that MyGridViewAdapter renders. selectMenu copies the user, the
 * cars and the current car into both the outgoing intent and MainActivity's static fields before
 * it dispatches on the cell position. The alarm cell sends an asynchronous web-service request,
 * and handler applies the reply on the UI thread.
 */
package com.weldevel.ycb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.activity.AlarmCount;
import com.weldevel.ycb.activity.CarInfo;
import com.weldevel.ycb.activity.CarOwnerInfo;
import com.weldevel.ycb.activity.MessageNoticfy;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GridViewMenu extends Activity {
    /**
     * Set true in onCreate and onStart and false only in onDestroy; it is public static so other
     * classes can check whether this menu is alive.
     */
    public static Boolean active = false;
    /**
     * The user, car list and current car are static so they outlive this instance; car is null
     * exactly when the car list is empty.
     */
    public static UsersEntity user;
    public static ArrayList<UserCarsEntity> cars;
    public static UserCarsEntity car;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always exceeds the 2000 ms window.
     */
    private long exitTime;
    /**
     * Index-aligned with cars so a dialog choice maps straight to cars.get(index); it holds a
     * single placeholder entry when there are no cars.
     */
    private String[] carNo;
    /**
     * Preselected row of the change-car dialog; it starts at 0, matching car = cars.get(0) in
     * onCreate.
     */
    private int selectedCarIndex;
    private GridView gridview;
    private ArrayList<Map<String, Object>> data;
    private MyProgressDialog dialog;
    private boolean flag;
    /**
     * Title view of the alarm cell, captured in set24Alarm so handler can relabel it once the
     * reply arrives.
     */
    private TextView gTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_grid_view_menu);
        active = true;
        Intent intent = getIntent();
        // The launching intent must carry both extras, and "cars" must be non-null because the
        // next lines call isEmpty and size on it.
        user = (UsersEntity) intent.getExtras().getSerializable("user");
        cars = (ArrayList<UserCarsEntity>) intent.getExtras().getSerializable(
		                "cars");
        gridview = (GridView) findViewById(R.id.gridview);
        if (!cars.isEmpty()) {
	        car = cars.get(0);
        } else {
	        car = null;
	        Toast.makeText(this, "您还没有绑定车辆", Toast.LENGTH_SHORT).show();
        }
        if (cars.size() > 0) {
	        carNo = new String[cars.size()];
	        for (int i = 0; i < cars.size(); i++) {
		        UserCarsEntity uc = cars.get(i);
		        carNo[i] = uc.getCarNo();
	        }
        } else {
	        carNo = new String[] { "您未绑定任何车辆" };
        }
        // Must run after car is chosen, because the last cell title depends on that car's lock
        // state; the adapter then holds the same data list.
        initData();
        gridview.setAdapter(new MyGridViewAdapter(this, data));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	                long arg3) {
		        // Position arg2 indexes both data and the switch in selectMenu, so the cell order
		        // in initData must match the case numbers; arg1 is the cell root whose tag is its
		        // title TextView.
		        selectMenu(arg2, arg1);
		        Toast.makeText(GridViewMenu.this,
		                data.get(arg2).get("title").toString(),
		                Toast.LENGTH_SHORT).show();
	        }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    // 两秒内连按两次返回键才退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Example: presses at 10000 and 11500 ms differ by 1500, so the second press finishes
	        // the activity; a press at 12500 would only show the toast again and restart the
	        // window.
	        if ((System.currentTimeMillis() - exitTime) > 2000) {
		        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
		                .show();
		        exitTime = System.currentTimeMillis();
	        } else {
		        finish();
	        }
	        // Returning true consumes every back press, so the default back handling never closes
	        // the screen directly.
	        return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One cell per entry of selectMenu, in its order: the "image" drawable and the "title".
     */
    public void initData() {
        // The last title follows the current car: a locked car shows the cancel text, while an
        // unlocked car or no car shows the restore text.
        String[] titles = { "立即定位", "定时定位", "更换车辆", "车辆信息", "车主信息", "消息通知", "报警查询", "轨迹查询", "注销",
                car != null && car.getIsLock() ? "取消24小时报警" : "恢复24小时报警" };
        // Index-aligned with titles; the loop runs over titles.length, so both arrays must keep
        // the same length.
        int[] images = { R.drawable.local, R.drawable.tab_menu_map, R.drawable.car, R.drawable.car_info_icon,
                R.drawable.account_icon, R.drawable.tab_menu_message_center, R.drawable.tab_menu_alarm,
                R.drawable.tab_menu_trace_new, R.drawable.cancellation_normal, R.drawable.is_alarm };
        data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < titles.length; i++) {
	        Map<String, Object> map = new HashMap<String, Object>();
	        map.put("image", images[i]);
	        map.put("title", titles[i]);
	        data.add(map);
        }
    }

    public void selectMenu(int select, View view) {
        Intent intent = new Intent();
        // Every case receives the same extras, and the statics are set too so MainActivity sees
        // the current car even if it reads them instead of the intent.
        intent.putExtra("user", user);
        intent.putExtra("cars", cars);
        intent.putExtra("car", car);
        MainActivity.user = user;
        MainActivity.cars = cars;
        MainActivity.car = car;
        switch (select) {
        case 0:
	        // The "op" extra tells the target which function was picked; cases 0 and 7 both open
	        // MainActivity and differ only by this value.
	        intent.putExtra("op", 0);
	        intent.setClass(this, MainActivity.class);
	        startActivity(intent);
	        break;
        case 1:
	        if (!cars.isEmpty()) {
		        // MainActivity fills the car state FixedTimeLocation reads, then opens it (op 1).
		        intent.putExtra("op", 1);
		        intent.setClass(this, MainActivity.class);
		        startActivity(intent);
	        } else {
		        Toast.makeText(this, "您未绑定车辆", Toast.LENGTH_SHORT).show();
	        }
	        break;
        case 2:
	        if (cars.size() > 0) {
		        changeCar();
	        } else {
		        Toast.makeText(this, "您未绑定车辆", Toast.LENGTH_SHORT).show();
	        }
	        break;
        case 3:
	        intent.putExtra("op", 3);
	        intent.setClass(this, CarInfo.class);
	        startActivity(intent);
	        break;
        case 4:
	        intent.putExtra("op", 4);
	        intent.setClass(this, CarOwnerInfo.class);
	        startActivity(intent);
	        break;
        case 5:
	        intent.putExtra("op", 5);
	        intent.setClass(this, MessageNoticfy.class);
	        startActivity(intent);
	        break;
        case 6:
	        intent.putExtra("op", 6);
	        intent.setClass(this, AlarmCount.class);
	        startActivity(intent);
	        break;
        case 7:
	        intent.putExtra("op", 7);
	        intent.setClass(this, MainActivity.class);
	        startActivity(intent);
	        break;
        case 8:
	        // Logging out clears the auto-login flag and the stored credentials in "lastlocation",
	        // so Login's automatic sign-in path has nothing to use; finish removes this menu from
	        // the back stack.
	        SharedPreferences autologin = getSharedPreferences(
			        "lastlocation", MODE_PRIVATE);
	        SharedPreferences.Editor editor = autologin.edit();
	        editor.putBoolean("autologin", false);
	        editor.putString("username", "");
	        editor.putString("password", "");
	        editor.commit();
	        intent.setClass(this, Login.class);
	        startActivity(intent);
	        finish();
	        break;
        case 9:
	        // set24Alarm dereferences car, so it is only called when at least one car exists.
	        if (!cars.isEmpty()) {
		        set24Alarm(view);
	        } else {
		        Toast.makeText(this, "您未绑定车辆", Toast.LENGTH_SHORT).show();
	        }
	        break;
        }
    }

    public void changeCar() {
        try {
	        new AlertDialog.Builder(this)
	                .setTitle("更换车辆")
	                .setSingleChoiceItems(carNo, selectedCarIndex,
	                        new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface arg0,
		                                int arg1) {
			                        // arg1 is the tapped row index; the guard keeps negative
			                        // values from reaching cars.get.
			                        if (arg1 >= 0) {
				                        car = cars.get(arg1);
				                        selectedCarIndex = arg1;
				                        // The chosen car's ID is persisted under "carID" in the
				                        // same "lastlocation" file that logout edits.
				                        getSharedPreferences("lastlocation", MODE_PRIVATE).edit().putLong("carID", car.getCarsID()).commit();
			                        }
			                        arg0.dismiss();
		                        }
	                        }).setNegativeButton("取消", null).show();
        } catch (Exception ex) {
	        ex.printStackTrace();
        }
    }

    public void set24Alarm(View view) {
        // The clicked view is the cell root, which getView tagged with its title TextView.
        gTextView = (TextView) view.getTag();
        // 请求切换为与当前相反的报警锁定状态
        boolean isLock = (car.getIsLock()) ? false : true;
        String namespace = getString(R.string.webservice_namespace);
        String method = "setIsLock";
        String endpoint = "http://www.vehicle-service.example/Service/MobileAPI.asmx";
        String[] paramsKey = { "userid", "termunalNum", "isLock" };
        // All parameters travel as strings, so the user ID and the boolean are converted with +
        // "".
        String[] paramsValue = { user.getUserID() + "",
		        car.getTermSerial(), isLock + "" };
        HttpThread webservice = new HttpThread(namespace, method, endpoint,
		        handler, paramsKey, paramsValue, null);
        webservice.setTimeout(5);
        webservice.doStart(handler);
        // A dialog that already exists is reused; handler sets it to null after dismissing, so the
        // next request creates a fresh one.
        if (dialog == null) {
	        dialog = new MyProgressDialog(this);
	        dialog.setMessage("加载中");
        }
        dialog.show();
    }

    /**
     * Created during field initialisation on the main thread, so its messages are handled on the
     * UI thread where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
	        if (dialog != null) {
		        dialog.dismiss();
		        dialog = null;
	        }
	        Bundle bundle = msg.getData();
	        String result = bundle.getString("result");
	        // result must be non-null: "timeout" and "error" are sentinel values, and anything
	        // else is parsed as a JSON array whose first object carries resultType.
	        if (result.equals("timeout")) {
		        Toast.makeText(GridViewMenu.this, "连接超时",
		                Toast.LENGTH_SHORT).show();
		        return;
	        }
	        // 出错时不做处理
	        if (result.equals("error")) {
		        return;
	        }
	        JSONTokener jsonParser = new JSONTokener(result);
	        try {
		        JSONArray vaild = (JSONArray) jsonParser.nextValue();
		        JSONObject personJson = (JSONObject) vaild.opt(0);
		        int resultType = personJson.getInt("resultType");
		        // 0 means success, 1 shows a toast that the terminal is not the user's own, and
		        // every other value is ignored.
		        switch (resultType) {
		        case 0:
			        Log.e("isLock", car.getIsLock() + "");
			        // The local flag flips only after the server confirms, keeping the cell title
			        // in step with the server state.
			        car.setIsLock(!car.getIsLock() ? true : false);
			        Log.e("isLock after", car.getIsLock() + "");
			        String alarmTitle = car.getIsLock() ? "取消24小时报警"
					        : "恢复24小时报警";
			        gTextView.setText(alarmTitle);
			        if (gTextView != null) {
				        gTextView = null;
			        }
			        break;
		        case 1:
			        Toast.makeText(GridViewMenu.this, "非本人终端操作",
					        Toast.LENGTH_SHORT).show();
			        break;
		        default:
			        break;
		        }

	        } catch (Exception e) {
		        e.printStackTrace();
	        }
        };
    };

    /**
     * Renders one cell per map in data, reading the "image" resource ID and the "title" text.
     */
    public class MyGridViewAdapter extends BaseAdapter {
        private ArrayList<Map<String, Object>> data;
        private Context context;

        /**
         * This activity only uses the two-argument constructor.
         */
        public MyGridViewAdapter(Context context) {
	        this.context = context;
        }

        public MyGridViewAdapter(Context context,
		        ArrayList<Map<String, Object>> data) {
	        this.context = context;
	        this.data = data;
        }

        @Override
        public int getCount() {
	        return data.size();
        }

        @Override
        public Object getItem(int arg0) {
	        return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
	        return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
	        // A new cell is inflated on every call; the recycled view arg1 is not reused.
	        View itemView = View.inflate(context,
			        R.layout.activity_grid_view_item, null);
	        RelativeLayout ll = (RelativeLayout) itemView
			        .findViewById(R.id.gridviewitem);
	        Map<String, Object> map = data.get(arg0);
	        ImageView imageview = (ImageView) ll.findViewById(R.id.gvimage);
	        int rid = (Integer) map.get("image");
	        imageview.setImageResource(rid);
	        TextView textview = (TextView) ll.findViewById(R.id.gvtext);
	        String title = (String) map.get("title");
	        textview.setText(title);
	        // Tagging the root with its TextView lets click handling reach the title from the
	        // clicked view alone.
	        ll.setTag(textview);
	        return ll;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }
}
