/*
 * Lets the user pick bound cars, edit each one's alarm mobile number and send all edits in one
 * request. initData turns MainActivity.cars into row maps holding the plate ("phone") and the
 * number ("edPhone"), and resets the static isSelected map. MyAdapter draws each row with a
 * checkbox that enables its number field and writes typed text back into data. The update button
 * joins the checked rows into comma lists, records their indexes in mark and starts an HttpThread;
 * on "success", handler copies the sent numbers into MainActivity.cars.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageNoticfy extends Activity{

	
	/**
	 * 创建Activity时触发
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_noticfy);
		// data must exist before the adapter is attached, because getCount reads its size;
		// initView must come before setAdapter because it assigns result.
		data=initData();
		MyAdapter myad = new MyAdapter(this);
		initView();
	    result.setAdapter(myad);
	    result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
			}
	    });
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private ListView result;
	private List<Map<String, Object>> data;
	/**
	 * Static, so every instance of this activity shares it; initData replaces it with one false
	 * entry per row each time the page is created.
	 */
	private static Map<Integer, Boolean> isSelected;//多选框选择状态
	private MyProgressDialog dialog;
	/**
	 * Indexes of the rows included in the last update request; handler reads it after a "success"
	 * reply to know which cars to update.
	 */
	private List<Integer> mark;
	
	private void initView(){
		result=(ListView) findViewById(R.id.result);
		Button backBtn=(Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button updatealarmnumber=(Button) findViewById(R.id.updatealarmnumber);
		updatealarmnumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuffer phones=new StringBuffer();
				StringBuffer carsID=new StringBuffer();
				boolean flag = false;
				// Walks every row index; only rows whose checkbox is set contribute a number and a
				// car ID.
				Iterator< Integer > it = isSelected.keySet().iterator();
				mark = new ArrayList<Integer>();
                while ( it .hasNext()){
                	int index = it .next();
                	boolean is = isSelected.get(index);
                    if(is==true){
                    	Map<String, Object> car = data.get(index);
                    	//用每个选中车辆的手机号拼字符串的方式 实现多选编辑
                    	phones.append(car.get("edPhone").toString()+",");
                    	// The car ID is taken from MainActivity.cars at the row's index, which
                    	// matches because initData built data from that list in the same order.
                    	carsID.append(MainActivity.cars.get(index).getCarsID()+",");
                    	flag = true;
                    	mark.add(index);
                    }
                }
                if(flag){
                	// Each append ends with a comma, so the last character is removed; for
                	// example, car IDs 5 and 7 give "5,7," and then "5,7". This runs only when
                	// flag is set, so neither buffer is empty here.
                	carsID.delete(carsID.length()-1, carsID.length());
                	phones.delete(phones.length()-1, phones.length());
                	String namespace=getString(R.string.webservice_namespace);
                	String methodName="updateAlarmNumber";
                	String endpoint="http://api.carservice.example/Service/MobileAPI.asmx";
                	String[] names={"carID","mobileNo"};
                	// Both parameters carry parallel comma-separated lists, so the n-th number
                	// belongs to the n-th car ID.
                	String[] values={carsID.toString(),phones.toString()};
                	HttpThread webservice=new HttpThread(namespace, methodName, endpoint, handler, names, values , null);
                	webservice.doStart(handler);
                	//对显示信息提示框进行判断是初始化
                	if (dialog==null) {
                		dialog=new MyProgressDialog(MessageNoticfy.this);
						dialog.setMessage("加载中");
					}
                	dialog.show();
                }else{
                	// With nothing checked, no request is sent and mark stays as the empty list
                	// just created.
                	Toast.makeText(MessageNoticfy.this, "未选择要修改的车辆", Toast.LENGTH_SHORT).show();
                }
			}
		});
	}
	
	private List<Map<String,Object>> initData(){
		List<Map<String,Object>> appList=new ArrayList<Map<String,Object>>();//创建数据的Map
		getIntent();
		ArrayList<UserCarsEntity> cars = MainActivity.cars;
		for(int i=0;i<cars.size() ;i++){
			Map<String,Object> map=new HashMap<String,Object>();
			UserCarsEntity car = cars.get(i);
			map.put("phone",car.getCarNo());
			map.put("edPhone",car.getAlarmMobile());
			appList.add(map);
		}
		// Every row starts unchecked, which also keeps its number field disabled in getView.
		isSelected=new HashMap<Integer, Boolean>();
		for(int i=0;i<appList.size();i++){
			isSelected.put(i, false);
		}
		// An empty car list still returns an empty list, so the ListView shows no rows.
		if(appList.isEmpty()){
			Toast.makeText(this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
		}
		return appList;
	}
	
	
	class ViewHolder{ 
		public TextView phone; 
		public EditText   edPhone;
		public CheckBox cb;
		} 
	
	public  class MyAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    int count=10;
	    /**
	     * Position of the number field the user last touched; getView gives that field focus again
	     * when its row is redrawn, and -1 means no field.
	     */
	    private int index=-1;
	    public MyAdapter(){
	    };
	    public MyAdapter(Context context){ 
	    	this.mInflater = LayoutInflater.from(context);
	    }
	    // 获得item数
	    @Override 
	    public int getCount(){
	        return data.size();
	    };   
	    @Override
	    public Object getItem(int pos){ 
	        // Returns the position itself rather than the row map.
	        return pos;
	      }
	    @Override 
	    public long getItemId(int pos){
	        return pos; 
	      } 
	    @Override 
	    public View getView(final int pos, View convertView, ViewGroup parent) {
	    	// Because convertView is reset, every call inflates a new row and attaches new
	    	// listeners bound to this pos.
	    	convertView=null;
	            ViewHolder holder=null; 
	            if(convertView==null){ 
	                holder = new ViewHolder();
	                convertView = mInflater.inflate(R.layout.activity_message_noticfy_item, null);
	                holder.phone=(TextView) convertView.findViewById(R.id.phone); 
	                holder.edPhone= (EditText) convertView.findViewById(R.id.ed_phone);
	                holder.edPhone.setTag(pos);
	                // A row's number field is editable only while its row is checked.
	                holder.edPhone.setEnabled(isSelected.get(pos));
	                //记录被点击的手机号输入框位置
	                holder.edPhone.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							 // The touched row is recorded when the finger lifts; returning false
							 // lets the EditText still handle the touch and take focus.
							 if(event.getAction()==MotionEvent.ACTION_UP){
				                	index=(Integer) v.getTag();
				                }
							return false;
						}
					});	                
	                class MyTextWatcher implements TextWatcher{
	                	private ViewHolder holder;
	                	public MyTextWatcher(ViewHolder holder){
	                		this.holder = holder;
	                	}
	                
	            		@Override
	            		public void onTextChanged(CharSequence s, int start, int before,
	            				int count) {
	            			
	            		}
	            		
	            		@Override
	            		public void beforeTextChanged(CharSequence s, int start, int count,
	            				int after) {
	            			
	            		}
	            		
	            		@Override
	            		public void afterTextChanged(Editable s) {
	            			if(s!=null && !s.equals("")){
	            				// The row comes from the field's tag, so typed text is stored
	            				// under "edPhone" in that row's map, which the update button later
	            				// sends.
	            				int pos = (Integer)holder.edPhone.getTag();
	            				data.get(pos).put("edPhone", s.toString());
	            			}
	            		}
	                }
	                holder.edPhone.addTextChangedListener(new MyTextWatcher(holder));
	                
	                holder.cb= (CheckBox) convertView.findViewById(R.id.cb);
	                // The saved state is restored before the listener is attached, so this call
	                // triggers no callback.
	                holder.cb.setChecked(isSelected.get(pos));
	                class MyCheckBoxListener implements CompoundButton.OnCheckedChangeListener{
	                	int pos;
	                	ViewHolder vh;
	                    public MyCheckBoxListener(int pos , ViewHolder vh){
	                    	this.pos=pos;
	                    	this.vh=vh;
	                    }
	                    
						@Override
						public void onCheckedChanged(CompoundButton v, boolean isChecked) {
							// Checking a box stores the choice by position and enables or disables
							// the row's number field; clearing focus stops a disabled field from
							// keeping the cursor.
							isSelected.put(pos, isChecked);
							vh.edPhone.setEnabled(isChecked);
							//当手机号取消编辑的时候 该手机号的焦点要取消
							vh.edPhone.clearFocus();
							vh.edPhone.clearFocus();
							Log.e(" pos",pos+"");
						}
	                    
	                }
	                holder.cb.setOnCheckedChangeListener(new MyCheckBoxListener(pos, holder));
	                holder.cb.setTag(pos);
	                
	                convertView.setTag(holder); 
	            }else{
	                holder = (ViewHolder) convertView.getTag();
	                holder.edPhone.setTag(pos);
	                holder.cb.setTag(pos);
	            } 
	            holder.phone.setText((String) data.get(pos).get("phone"));
	            // The watcher attached above fires on this setText and writes the same value back
	            // into the row map.
	            holder.edPhone.setText((String) data.get(pos).get("edPhone"));
	            //文本框从不可用设为可用后默认会获得光标，所以先清除焦点
	            holder.edPhone.clearFocus();
	            // Setting the checkbox to the state it already has is no change, so the listener
	            // is not called here.
	            holder.cb.setChecked(isSelected.get(pos));
	            if(index!=-1 && index==pos){
	            	// Gives focus back to the field the user last touched, since the row view is
	            	// rebuilt on each redraw.
	            	holder.edPhone.requestFocus();
	            }
	            return convertView;
	        } 
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    // The dialog is dismissed for every reply, including a null result, which otherwise
		    // does nothing.
		    if (dialog!=null) {
					dialog.dismiss();
					dialog=null;
			}
			String result=msg.getData().getString("result");
			if(result!=null){
				// Replies are compared as plain strings: "timeout", "success", and anything else
				// counts as failure.
				if(result.equals("timeout")){
					Toast.makeText(MessageNoticfy.this, "连接超时", Toast.LENGTH_SHORT).show();
				}else if(result.equals("success")){
					Toast.makeText(MessageNoticfy.this, "修改成功", Toast.LENGTH_SHORT).show();
					// Copies numbers from data into MainActivity.cars only for the rows in mark,
					// so the shared car list matches what was sent.
					Iterator< Integer > it = mark.iterator();
					while(it.hasNext()){
						int index = it.next();
						MainActivity.cars.get(index).setAlarmMobile((data.get(index).get("edPhone").toString()));
					}
				}else{
					Toast.makeText(MessageNoticfy.this, "修改失败", Toast.LENGTH_SHORT).show();						
				}
			}
		}
	};	
}
