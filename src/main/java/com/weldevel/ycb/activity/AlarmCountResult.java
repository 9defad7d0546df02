/*
 * Lists the alarm log entries that AlarmCount sends in the alarmLog extra. onCreate first turns
 * each entry into a map with a title and an info text, then finds the list view and back button,
 * and finally attaches MyAdapter. MyAdapter reads the shared data list by position to fill each
 * row.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.AlarmLogEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmCountResult extends Activity {
    class ViewHolder {
        public TextView title;
        public TextView info;
    }

    /**
     * Row models built once in onCreate; MyAdapter takes both its count and its row texts from
     * here.
     */
    private List<Map<String, Object>> data;
    private ListView result;
    private ArrayList<AlarmLogEntity> intentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_alarm_count_result);
        // Order matters: data must exist before the adapter is attached because getCount reads it,
        // and initView must assign result before setAdapter is called on it.
        data = this.initData();
        MyAdapter adapter = new MyAdapter(this);
        this.initView();
        result.setAdapter(adapter);

        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void initView() {
        result = (ListView) this.findViewById(R.id.result);
        Button backBtn = (Button) this.findViewById(R.id.back);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmCountResult.this.finish();
            }
        });
    }

    private List<Map<String, Object>> initData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // The list comes back as the Serializable that AlarmCount put under alarmLog, so it is
        // cast back to ArrayList.
        intentList = (ArrayList<AlarmLogEntity>) this.getIntent().getSerializableExtra("alarmLog");
        for (AlarmLogEntity alarmLogEntity : intentList) {
            Map<String, Object> map = new HashMap<String, Object>();
            int type = alarmLogEntity.getAlarmType();
            // The switch has only a default branch, so every alarm type is turned into a row the
            // same way.
            switch (type) {
                default: {
                    String location = alarmLogEntity.getLocation();
                    if (location == null || location.equals("")) {
                        // A null or empty location becomes a run of tabs and a newline, so the
                        // info text still has a location line between the time and the type name.
                        location = "\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    }

                    map.put("title", alarmLogEntity.getTid());
                    // Info is the alarm time, a space, the location, a space and a newline, then
                    // the type name, so the type name always ends up on its own last line.
                    map.put("info", alarmLogEntity.getAlarmTime()+" "+location+" \n" + alarmLogEntity.getAlarmTypeName() );
                    list.add(map);
                }
            }
        }
        return list;
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        int count = 10;

        public MyAdapter() {
        }

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself rather than the row map, so code that needs the row must
            // index data directly.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View v = arg1;
            ViewHolder holder;
            // a fresh row is always inflated; recycled views are not reused
            if (true) {
                holder = new ViewHolder();
                v = this.mInflater.inflate(R.layout.activity_alarm_count_result_item, null);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.info = (TextView) v.findViewById(R.id.info);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            Log.e("get view pos", "" + arg0);
            // Rows are read by position from data, whose size getCount reports, so every requested
            // position has a map.
            holder.title.setText((String) data.get(arg0).get("title"));
            holder.info.setText((String) data.get(arg0).get("info"));
            return v;
        }


    }
}
