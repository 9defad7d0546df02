/*
 * Shows the cars passed in through the launching Intent as a list of editable rows. initData turns
 * each car into a map of four string fields and fills a static table of row selections, all set to
 * false. The adapter builds every row anew from these maps. The three editable fields stay
 * disabled until the row's checkbox is ticked. Text watchers write any edit back into the map at
 * the row index stored in each field's tag. Touch listeners remember the last touched row, so its
 * car-number field gets focus again when the row is redrawn.
 */
package com.weldevel.ycb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInformation extends Activity {
	/**
	 * One map per car; a row's list index is the key shared by isSelected and by every view tag in
	 * that row.
	 */
	private List<Map<String, Object>> data;
	private MyProgressDialog dialog;
	private List<Integer> mark;
	
	private ListView result;
	/**
	 * Static, so it is shared by every instance of this activity; initData replaces it on each
	 * creation. Maps row position to whether the row's checkbox is ticked.
	 */
	private static Map<Integer, Boolean> isSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);       //去掉Activity顶部的标题栏
		setContentView(R.layout.activity_check_information);
		// Must run before the adapter is set, because getCount reads data.size() at once.
		data = initData();
		result = (ListView) findViewById(R.id.result);
		result.setAdapter(new MyAdapter(this));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.check_information, menu);
		return true;
	}

	
	//初始化数据
	private List<Map<String, Object>> initData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The launcher must put an ArrayList of UserCarsEntity under "cars"; if the extra is
		// absent this is null and the loop throws.
		ArrayList<UserCarsEntity> cars = (ArrayList<UserCarsEntity>) getIntent().getSerializableExtra("cars");
		for(int i=0; i<cars.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			UserCarsEntity car = cars.get(i);
			// These four keys are the ones getView reads and MyTextWatcher writes back.
			map.put("term", car.getTermSerial());
			map.put("carno", car.getCarNo());
			map.put("simno", car.getSIMNO());
			map.put("phone", car.getAlarmMobile());
			list.add(map);
		}
		// One false entry per row, so isSelected.get(pos) in getView never unboxes a null for any
		// position below getCount.
		isSelected = new HashMap<Integer, Boolean>();
		for(int i=0; i<list.size(); i++) {
			isSelected.put(i, false);
		}
		// An empty list is still returned, so the ListView shows nothing and only the toast
		// explains why.
		if (list.isEmpty()) {
			Toast.makeText(this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
		}
		return list;
	}
	
	//自定义的适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * -1 means no row touched yet; otherwise it holds the position taken from the touched
		 * field's tag on ACTION_UP.
		 */
		int count = 10;
		private int indexCarno = -1;
		private int indexSimno = -1;
		private int indexPhone = -1;

		

		public MyAdapter() {

		}
		
		/**
		 * Only this constructor sets mInflater, which getView needs to build rows.
		 */
		public MyAdapter(Context context) {
			super();
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position itself rather than the row's map.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("InflateParams")
		public View getView(final int pos, View contentView, ViewGroup parent) {
			ViewHolder vh = null;
			// 每次都重新创建行视图，不复用 contentView
			if (true) {
				vh = new ViewHolder();
				contentView = mInflater.inflate(
						R.layout.activity_check_information_item, null);
				vh.term = (EditText) contentView.findViewById(R.id.et_term);
				vh.carno = (EditText) contentView.findViewById(R.id.et_carno);
				vh.simno = (EditText) contentView.findViewById(R.id.et_simno);
				vh.phone = (EditText) contentView.findViewById(R.id.et_phone);
				// The tag carries the row position, so listeners created here find the right map
				// without capturing pos.
				vh.carno.setTag(pos);
				// Fields start disabled; only MyCheckBoxListener turns them on.
				vh.carno.setEnabled(false);
				vh.simno.setTag(pos);
				vh.simno.setEnabled(false);
				vh.phone.setTag(pos);
				vh.phone.setEnabled(false);
				
				vh.carno.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							indexCarno = (Integer) v.getTag();
						}
						// Returning false leaves the touch unconsumed, so the EditText still takes
						// focus and places its cursor as usual.
						return false;
					}
				});
				vh.simno.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							indexSimno = (Integer) v.getTag();
						}
						return false;
					}
				});
				vh.phone.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							indexPhone = (Integer) v.getTag();
						}
						return false;
					}
				});
				
				class MyTextWatcher implements TextWatcher {
					private ViewHolder holder;
					private int rid;
					
					public MyTextWatcher(ViewHolder holder, int rid) {
						this.holder = holder;
						this.rid = rid;
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						

					}

					@Override
					public void afterTextChanged(Editable s) {
						int pos;
						// Copies the new text into the map under the key chosen by rid. For
						// example, an edit in et_simno of row 3 replaces data.get(3)'s "simno".
						if (s != null && (!s.equals(""))) {
							switch (rid) {
							case R.id.et_carno:
								pos = (Integer) holder.carno.getTag();
								data.get(pos).put("carno", s.toString());
								break;
							case R.id.et_simno:
								pos = (Integer) holder.simno.getTag();
								data.get(pos).put("simno", s.toString());
								break;
							case R.id.et_phone:
								// All three field tags hold the same position, so carno's tag also
								// gives this row.
								pos = (Integer) holder.carno.getTag();
								data.get(pos).put("phone", s.toString());
								break;
							default:
								break;
							}
						}
					}
					
				}
				vh.carno.addTextChangedListener(new MyTextWatcher(vh, R.id.et_carno));
				vh.simno.addTextChangedListener(new MyTextWatcher(vh,R.id.et_simno));
				vh.phone.addTextChangedListener(new MyTextWatcher(vh,R.id.et_phone));
				
				vh.cb = (CheckBox) contentView.findViewById(R.id.cb);
				// Restored before the listener below is attached, so the restore does not fire
				// onCheckedChanged.
				vh.cb.setChecked(isSelected.get(pos));	
								
				class MyCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
					int pos;
					ViewHolder vh;
					
					public MyCheckBoxListener(int pos, ViewHolder vh) {
						this.pos = pos;
						this.vh = vh;
					}
					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						// Records the choice by row, so a rebuilt row gets its tick back from
						// isSelected.
						isSelected.put(pos, isChecked);
						vh.carno.setEnabled(isChecked);
						vh.carno.clearFocus();
						vh.carno.clearFocus();
						vh.simno.setEnabled(isChecked);
						vh.simno.clearFocus();
						vh.simno.clearFocus();
						vh.phone.setEnabled(isChecked);
						vh.phone.clearFocus();
						vh.phone.clearFocus();
						Log.e(" pos",""+pos);
					}
					
				}
				vh.cb.setOnCheckedChangeListener(new MyCheckBoxListener(pos, vh));
				vh.cb.setTag(pos);
				contentView.setTag(vh);
			} else {
				vh = (ViewHolder) contentView.getTag();
				vh.carno.setTag(pos);
				vh.simno.setTag(pos);
				vh.phone.setTag(pos);
				vh.cb.setTag(pos);
			}
			// The watchers are already attached, so each setText here writes the same value back
			// into the map.
			vh.term.setText((String) data.get(pos).get("term"));
			vh.carno.setText((String) data.get(pos).get("carno"));
			vh.simno.setText((String) data.get(pos).get("simno"));
			vh.phone.setText((String) data.get(pos).get("phone"));
			vh.carno.clearFocus();
			// CompoundButton does not call its listener when the state does not change. The state
			// was already set above, so this call fires nothing.
			vh.cb.setChecked(isSelected.get(pos));

			// Rows are rebuilt on every call, so focus is lost. The last touched car-number row
			// gets it back here.
			if(indexCarno != -1 && indexCarno == pos) {
				vh.carno.requestFocus();
			}
			return contentView;
		}
	}
	
	/**
	 * Holds one row's views and is stored as the row view's tag.
	 */
	class ViewHolder {
		public EditText term;
		public EditText carno;
		public EditText simno;
		public EditText phone;
		public CheckBox cb;
	}

}
