/*
 * Lets the user pick one bound car and a begin and end date-time, then calls the getAlarmLogList
 * web service method through HttpThread. onCreate copies the bound cars from MainActivity into
 * list, which backs a spinner whose selection sets queryCar. The query button starts the request
 * and shows a progress dialog. The handler gets the reply string from the message bundle, closes
 * the dialog and parses the JSON. It keeps only alarms whose CarNo equals queryCar's and passes
 * them to AlarmCountResult under the alarmLog extra.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.AlarmLogEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.DatePicker;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlarmCount extends Activity {
    private Button btn;
    private DatePicker beginDate;
    private TimePicker beginTime;
    private DatePicker endDate;
    private TimePicker endTime;
    private Spinner sp;
    /**
     * Created lazily by the query button and set back to null by the handler, so each answered
     * request gets a new dialog.
     */
    private MyProgressDialog dialog;
    /**
     * Rebuilt on every reply and handed to the result screen; it only ever holds entries matching
     * queryCar's plate.
     */
    public ArrayList<AlarmLogEntity> intentList;
    /**
     * Starts as MainActivity.car and then follows the spinner; it stays null when no car was bound
     * at onCreate.
     */
    private UserCarsEntity queryCar ;
    ArrayList<UserCarsEntity> list ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_alarm_count);

        list = new ArrayList<UserCarsEntity>();
        UserCarsEntity car = new UserCarsEntity();

        // list is a copy of MainActivity.cars taken once here, and queryCar is set only when that
        // copy is non-empty, so the query button checks this copy.
        if (!MainActivity.cars.isEmpty()) {
            list.addAll(MainActivity.cars);
            queryCar = MainActivity.car;
        } else {
            Toast.makeText(this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
        }
        this.initView();
    }

    public void initView() {
        btn = (Button) this.findViewById(R.id.addnew);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The local copy taken in onCreate is checked here: a car bound since then is not
                // in the spinner and queryCar is unset.
                if (list.isEmpty()) {
                    Toast.makeText(AlarmCount.this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
                } else {
                    String namespace = getString(R.string.webservice_namespace);
                    String method = "getAlarmLogList";
                    String url = "http://www.carservice.example/Service/MobileAPI.asmx";
                    String[] properties=new String[]{"pageIndex","pageSize","terminalID","alarmType","beginTime","endTime"};
                    System.out.println(queryCar.getTermSerial());
                    System.out.println(beginDate.getDate()+" "+beginTime.getTime()+":"+"00");
                    System.out.println(endDate.getDate()+" "+endTime.getTime()+":"+"00");
                    // Values pair with properties by position. Page index and page size are both
                    // 0, the logged-in user's ID goes under terminalID, and the alarm type is
                    // empty. Each bound is the picker date, a space, the picker time and a fixed
                    // ":00" for seconds.
                    String[] valuse = new String[]{"0","0", MainActivity.user.getUserID()+"", "", beginDate.getDate()+" "+beginTime.getTime()+":"+"00", endDate.getDate()+" "+endTime.getTime()+":"+"00"};
                    // The handler field below is what receives the reply, including the literal
                    // "timeout" result it checks for.
                    HttpThread webservice = new HttpThread(namespace,method,url,handler,properties,valuse,null);
                    webservice.doStart(handler);

                    // A second press before the reply arrives finds dialog still set and shows the
                    // same instance again instead of stacking a new one.
                    if(dialog==null){
                        dialog = new MyProgressDialog(AlarmCount.this);
                        dialog.setMessage("加载中");
                    }
                    dialog.show();
                }
            }
        });

        Button backBtn = (Button) this.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmCount.this.goBackHome();
            }
        });
        sp = (Spinner) this.findViewById(R.id.sp_car);
        // ArrayAdapter labels each row with the car's toString, and positions in the spinner are
        // indexes into list.
        ArrayAdapter<UserCarsEntity> adapter = new ArrayAdapter<UserCarsEntity>(this, android.R.layout.simple_spinner_item, list);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // arg2 is the chosen position in list, so the query always uses a car from the
                // copy made in onCreate.
                queryCar = list.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Moves the spinner onto the entry whose CarsID matches queryCar, so it opens on
        // MainActivity.car. With an empty list the loop body never runs, so the null queryCar is
        // not read here.
        for (int i = 0; i < list.size(); ++i) {
            if (queryCar.getCarsID() == list.get(i).getCarsID()) {
                sp.setSelection(i);
                break;
            }
        }
        beginTime = (TimePicker) findViewById(R.id.tp_begin);
        beginTime.setCurrentTimeFormate(24);
        beginTime.setAMPMVisible(false);

        beginTime.setTimeChangedListener(new TimePicker.TimeWatcher() {

            @Override
            public void onTimeChanged(int hour_of_day, int minute,
                                      int am_pm) {
            }
        });
        beginDate = (DatePicker)findViewById(R.id.dp_begin);
        beginDate.setDateChangedListener(new DatePicker.DateWatcher() {

            @Override
            public void onDateChanged(Calendar c) {
            }
        });
        System.out.println(beginDate.getDate());

        endTime = (TimePicker)findViewById(R.id.tp_end);
        endTime.setCurrentTimeFormate(24);
        endTime.setAMPMVisible(false);

        System.out.println(endTime.getTime());


        endTime.setTimeChangedListener(new TimePicker.TimeWatcher() {

            @Override
            public void onTimeChanged(int hour_of_day, int minute, int am_pm) {
            }
        });


        endDate = (DatePicker)findViewById(R.id.dp_end);
        endDate.setDateChangedListener(new DatePicker.DateWatcher() {

            @Override
            public void onDateChanged(Calendar c) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    public void onTimeChanged(int hour_of_day, int minute, int am_pm) {
    }

    public void onDateChanged(Calendar c) {
    }

    public void goBackHome() {
        Intent intent = new Intent();
        // Does not finish this activity; it sends the slide-menu broadcast with navIndex 0, and
        // whatever registered for that action decides what happens.
        intent.setAction("com.weldevel.action.slidemenu");
        intent.putExtra("navIndex", 0);
        sendBroadcast(intent);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before any parsing, so the dialog closes on every reply, including
            // timeouts and unparseable ones.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            Bundle b = msg.getData();
            String result = b.getString("result");

            // Replaced on every reply so entries from an earlier query never carry into this one.
            intentList = new ArrayList<AlarmLogEntity>() ;

            JSONTokener jsonParserFirst = new JSONTokener(result);
            JSONObject entityFirst;

            // Starting at 2 means a timeout or a reply that fails to parse never reaches the
            // success branch; only ResultFlag 0 does. For example, ResultFlag 1 leaves the screen
            // unchanged apart from the closed dialog.
            int resultType = 2;
            String resultMsg = "";
            if (!result.equals("timeout")) {
                try {
                    entityFirst = new JSONObject(jsonParserFirst);
                    resultType = entityFirst.getInt("ResultFlag");
                    resultMsg = entityFirst.getString("ResultMsg");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            if(result.equals("timeout")){
                Toast.makeText(AlarmCount.this, "连接超时", Toast.LENGTH_SHORT).show();
            }else{
                if(resultType == 0){
                    // ResultMsg holds a JSON array written as a string, so it is tokenized a
                    // second time and its first value is cast to JSONArray.
                    JSONTokener jsonParser = new JSONTokener(resultMsg);

                    try {
                        JSONArray array = (JSONArray)jsonParser.nextValue();

                        for(int i = 0 ; i < array.length();i++){
                            JSONObject jsonEntity=(JSONObject) array.opt(i);
                            AlarmLogEntity entity = new AlarmLogEntity();
                            entity.setTid(jsonEntity.getString("Tid"));
                            entity.setCarNo(jsonEntity.getString("CarNo"));
                            entity.setCarID(jsonEntity.getLong("CarID"));
                            entity.setAlarmTime(jsonEntity.getString("AlarmTime"));

                            entity.setAlarmType(jsonEntity.getInt("AlarmType"));
                            entity.setAlarmTypeName(jsonEntity.getString("AlarmTypeName"));
                            entity.setLongitude(jsonEntity.getDouble("Longitude"));
                            entity.setLatitude(jsonEntity.getDouble("Latitude"));
                            entity.setLongitude_Correct(jsonEntity.getDouble("Longitude_Correct"));

                            entity.setLatitude_Correct(jsonEntity.getDouble("Latitude_Correct"));
                            entity.setLocation(jsonEntity.getString("Location"));
                            entity.setIsGPS(jsonEntity.getBoolean("IsGPS"));
                            entity.setStatus(jsonEntity.getInt("Status"));
                            entity.setBaseStation(jsonEntity.getString("BaseStation"));
                            // only keep alarms of the selected car
                            if(entity.getCarNo().equals(queryCar.getCarNo()))
                                intentList.add(entity);
                        }
                    } catch (JSONException e) {
                        // A JSONException ends the loop early, but entries added before it stay in
                        // intentList and are still sent to the result screen.
                        e.printStackTrace();
                    }

                    // Opens even when intentList is empty, e.g. when no returned alarm has
                    // queryCar's plate.
                    Intent intent = new Intent(AlarmCount.this,AlarmCountResult.class);
                    intent.putExtra("alarmLog", intentList);
                    AlarmCount.this.startActivity(intent);
                }
            }
        }
    };
}
