/*
 * Runs the home menu screen: it builds the list of bound car numbers from TabHostActivity's static
 * car lists, shows or hides the fault and car-position areas depending on the selected car's
 * terminal serial, and routes taps to the car-condition, location, trip, alarm and web screens.
 * inital wires the views once in onCreate. onResume re-selects the current car from the saved
 * index, rebuilds the car numbers and runs determineView again, which sets the is996 flag that
 * onClick reads later. The refresh receiver is registered in onResume and unregistered in onPause,
 * so it only hears broadcasts while the screen is in front.
 */
package com.weldevel.ycb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.activity.CarCondition20141106;
import com.weldevel.ycb.activity.CarLocationSlideMenu;
import com.weldevel.ycb.activity.CarNew;
import com.weldevel.ycb.activity.DriveInfoDetail20141106;
import com.weldevel.ycb.activity.MAlarmNew;
import com.weldevel.ycb.activity.SimpleWebView;
import com.weldevel.ycb.adapter.TabMainMenuPageAdapter;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.ValueUtil;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;

import java.util.Arrays;

public class NewTaskMainMenu extends Activity implements OnClickListener
{
    /**
     * Serves both as the log tag and as the key of the boolean extra sent to the trip screen.
     */
    public static final String NewTaskMainMenu = "NewTaskMainMenu";
    public static final String TAG = NewTaskMainMenu;
    private int selectedCarIndex;
    /**
     * Car numbers of TabHostActivity.cars in list order, or a single placeholder message when no
     * car is bound.
     */
    private String[] carNo;
    /**
     * Written only by determineView from the selected car's serial; it decides where a tap on
     * ycws_area leads.
     */
    private boolean is996 = false;
    private ImageView to_wzcx;
    private LinearLayout to_obd;
    private LinearLayout to_jyb;
    private ImageView to_ycms;
    private View to_gzcx;
    private LinearLayout car_plus;
    private TextView tvTerm;
    private View to_yctj;

    private SharedPreferences sp;
    private RelativeLayout ycws_area;

    /**
     * Hears the refresh action only between onResume and onPause; for now it just prints a test
     * line.
     */
    private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 收到广播的处理代码
            System.out.println("test receiver");

            if (TabHostActivity.car != null) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_taskmainmenu);

        inital();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The current car is re-read only when cars exist and CarNew.flag is set; if there are
        // cars but the flag is clear, neither branch runs and car and carNo keep their earlier
        // values.
        if (TabHostActivity.cars.size() > 0 && CarNew.flag) {
            Log.d(TAG , "car size larger than 0");

                SharedPreferences settings = getSharedPreferences("GlobalConficFileName", MODE_PRIVATE);

                String userName = settings.getString("LoginUserName", "");
                SaveConfigInfo saveConfigInfo = new SaveConfigInfo(NewTaskMainMenu.this, userName);

                // The index comes from the config of the saved login name; for example, a saved
                // index of 1 with two bound cars selects the second car.
                TabHostActivity.car = TabHostActivity.cars.get(saveConfigInfo.getSelectedIndex());

                // carsetting is replaced only when one was already set, using the same index into
                // carsettings.
                if (TabHostActivity.carsetting != null) {
                    TabHostActivity.carsetting = TabHostActivity.carsettings.get(saveConfigInfo.getSelectedIndex());
                }

                // Rebuilt here as well as in inital, so cars bound after the screen was created
                // show up on return.
                carNo = new String[TabHostActivity.cars.size()];
                for (int i = 0; i < TabHostActivity.cars.size(); i++) {
                    final UserCarsEntity uc = TabHostActivity.cars.get(i);
                    carNo[i] = uc.getCarNo();
                }

                } else if (TabHostActivity.cars.size() == 0) {
                    // With no bound car, the array holds only a placeholder message.
                    carNo = new String[]{"您未绑定任何车辆"};
            }

            // This runs on every resume, so a car chosen meanwhile shows or hides the area and
            // sets is996 again.
            if (TabHostActivity.car != null && !ValueUtil.is995Value(TabHostActivity.car.getTermSerial())) {
                View gzcx_area = findViewById(R.id.gzcx_area);
                gzcx_area.setVisibility(View.VISIBLE);
            } else {
                // A missing car, or a serial that passes is995Value, hides the fault-query area.
                findViewById(R.id.gzcx_area).setVisibility(View.GONE);
            }
            determineView();


        // Registered on every resume and matched by the unregister in onPause, so the two calls
        // stay balanced across repeated pause and resume cycles.
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("com.weldevel.action.refresh");
        registerReceiver(refreshBroadcastReceiver, filter4);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the register in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(refreshBroadcastReceiver);
    }

    private void inital() {
        car_plus = (LinearLayout) findViewById(R.id.to_carplus);
        car_plus.setOnClickListener(this);
        to_obd = (LinearLayout) findViewById(R.id.to_obd);
        to_obd.setOnClickListener(this);
        to_jyb = (LinearLayout) findViewById(R.id.to_jyb);
        to_jyb.setOnClickListener(this);
        to_gzcx = findViewById(R.id.imagev_gzcx);
        to_yctj = findViewById(R.id.imagev_yctj);
        to_yctj.setOnClickListener(this);
        to_gzcx.setOnClickListener(this);
        // Without a bound car TabHostActivity.car is null; the entries then ask to bind one.
        if (TabHostActivity.car != null && ValueUtil.is995Value(TabHostActivity.car.getTermSerial())) {
            // This only hides the area when a car exists and its serial passes is995Value;
            // onResume later also shows it again in the opposite case.
            findViewById(R.id.gzcx_area).setVisibility(View.GONE);
        }

        tvTerm = (TextView) findViewById(R.id.tv_term_no);
        SharedPreferences settings = getSharedPreferences("GlobalConficFileName", MODE_PRIVATE);

        String userName = settings.getString("LoginUserName", "");
        SaveConfigInfo saveConfigInfo = new SaveConfigInfo(NewTaskMainMenu.this, userName);

        selectedCarIndex = saveConfigInfo.getSelectedIndex();

        sp = getSharedPreferences("lastlocation", Context.MODE_PRIVATE);

        if (TabHostActivity.cars.size() > 0) {

            carNo = new String[TabHostActivity.cars.size()];
            for (int i = 0; i < TabHostActivity.cars.size(); i++) {
                final UserCarsEntity uc = TabHostActivity.cars.get(i);
                carNo[i] = uc.getCarNo();
            }

        } else {
            carNo = new String[]{"您未绑定任何车辆"};
        }
        ycws_area = (RelativeLayout)findViewById(R.id.ycws_area);
        ycws_area.setOnClickListener(this);

        // is996 must be set before the check below; onResume works it out again.
        determineView();
        // When is996 is false, the area becomes the car-position tile with its background and
        // hint; when true, a tap on it opens car condition instead.
        if(!is996){
            ycws_area.setVisibility(View.VISIBLE);
            ycws_area.setBackgroundResource(R.drawable.cldw_bg_default);
            TextView tv_hint = (TextView)findViewById(R.id.tv_hint);
            tv_hint.setText("车辆位置");
            tv_hint.setVisibility(View.VISIBLE);
        }
        // The weather of the phone's city, page 0 of the home pager.
        ((ViewPager) findViewById(R.id.vp_tab_main_menu)).setAdapter(new TabMainMenuPageAdapter(
                Arrays.asList(View.inflate(this, R.layout.viewpage_weather, null)), this, this));
    }

    private void determineView() {
        // A null car gives a null serial, and ValueUtil.is996Value decides on that; is996 simply
        // takes the result.
        String tid = TabHostActivity.car == null ? null : TabHostActivity.car.getTermSerial();
        if (ValueUtil.is996Value(tid)) {
            is996 = true;
        } else {
            is996 = false;
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.to_obd:
                // Needs a bound car whose serial does not pass is995Value, and the short-circuit
                // skips reading the serial when checkHaveCar fails; in that case its dialog and
                // this toast both appear.
                if (checkHaveCar() && !ValueUtil.is995Value(TabHostActivity.car.getTermSerial())) {
                    Intent intent = new Intent(NewTaskMainMenu.this, CarCondition20141106.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "不具备车况检测功能!",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.to_jyb:
                // Opens the web screen with the address passed under the URLKey extra; no car is
                // needed.
                Intent intent2 = new Intent(NewTaskMainMenu.this, SimpleWebView.class);

                intent2.putExtra("URLKey", "http://m.jtjr99.com/jyb?ver=1.1.0" +
                        "&platform=ios&type=2&_t=YOUR_PARTNER_TOKEN");
                startActivity(intent2);

                break;

            // With a car present, is996 picks the target: true opens car condition, false opens
            // car location; without a car only the dialog shows.
            case R.id.ycws_area:
                if(checkHaveCar()) {
                    if (is996) {
                        Intent intent4 = new Intent(NewTaskMainMenu.this, CarCondition20141106.class);
                        startActivity(intent4);
                    } else {
                        Intent intentLocation = new Intent(NewTaskMainMenu.this, CarLocationSlideMenu.class);
                        startActivity(intentLocation);
                    }
                }
                break;

            case R.id.imagev_yctj:

                // Opens trip detail without a car check and passes true under the NewTaskMainMenu
                // key.
                Intent yctj = new Intent(NewTaskMainMenu.this, DriveInfoDetail20141106.class);
                yctj.putExtra(NewTaskMainMenu , true);
                startActivity(yctj);
                break;

            case R.id.imagev_gzcx:
                // The alarm screen opens only when checkHaveCar passes.
                if(checkHaveCar()) {
                    Intent intent5 = new Intent(NewTaskMainMenu.this, MAlarmNew.class);
                    startActivity(intent5);
                }
                break;

        }
    }

    private boolean checkHaveCar() {
        // The null check on cars comes first, so isEmpty is never called on null; a non-empty list
        // with no selected car also fails.
        if(TabHostActivity.cars==null || TabHostActivity.cars.isEmpty() || TabHostActivity.car==null) {
            // Any exception from building or showing the dialog is only printed, and false is
            // still returned.
            try {
                new AlertDialog.Builder(
                        this).setTitle(
                        "您未绑定车辆, " +
                                "无法使用该功能, 请到终端信息进行绑定")
                        .setNegativeButton(
                                "确定",
                                null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        return true;
    }
}
