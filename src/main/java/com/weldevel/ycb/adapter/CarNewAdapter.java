/*
 * Lists the user's car terminals, one row per entry, with serial, car number and an unbind button.
 * A tap records the car and calls unBind, which starts an HttpThread request with the inner
 * handler and shows a progress dialog. The handler closes the dialog and parses the reply JSON. On
 * success it drops the car from TabHostActivity's shared cars and carsettings lists and notifies
 * the constructor's handler, unless the sole terminal was unbound after confirmation, in which
 * case saved login data is cleared and the process exits.
 */
package com.weldevel.ycb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 车辆终端列表
 */
public class CarNewAdapter extends BaseAdapter {
	private Context context;
	private List<UserCarsEntity> data;
	private LayoutInflater mInflater;
	/**
	 * Overwritten on every getView call, so it only holds the row being bound at that moment; each
	 * row keeps its own holder in its view tag.
	 */
	private ViewHolder viewHolder;

	/**
	 * 爱车消息被删除后handler
	 */
	private Handler handlerDelete;
	/**
	 * 解绑请求结果handler
	 */
	private Handler handler = new Handler() {
		// Runs for each reply; the progress dialog is dismissed and nulled before the switch so
		// the next unBind builds a fresh one, even after a timeout or an error reply.
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			switch (msg.what) {
			case 0:
				String result = msg.getData().getString("result");
				System.out.println(result + " ......");
				if (result.equals("timeout")) {
					Toast.makeText(context, "链接超时", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONTokener tokener = new JSONTokener(result);
				JSONObject entityFirst;
				try {
					entityFirst = (JSONObject) tokener.nextValue();
					// Both keys are read strictly, so a reply missing either throws JSONException
					// and is only logged below, with no toast; a ResultFlag other than 0 shows
					// ResultMsg and leaves the lists untouched.
					int resultType = entityFirst.getInt("ResultFlag");
					String resultMsg = entityFirst.getString("ResultMsg");

					if (resultType == 0) {
						if (unbindingLastTerminal) {
							// Unbinding the sole terminal signs out: auto-login is turned off and
							// the stored credentials are blanked, and commit writes them
							// synchronously before System.exit ends the process, so the next
							// launch does not find them.
							SharedPreferences autologin = context
									.getSharedPreferences("lastlocation", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = autologin.edit();
							editor.putBoolean("autologin", false);
							editor.putString("username", "");
							editor.putString("password", "");
							editor.commit();
							System.exit(0);
						} else {
							// The car and its setting are removed from the shared lists, and what 9
							// is sent to the handler passed to the constructor.
							TabHostActivity.carsettings.remove(TabHostActivity.cars.indexOf(car));
							// Must follow the indexOf on the line above; done first, indexOf would
							// no longer find the car and its setting could not be located.
							TabHostActivity.cars.remove(car);
							Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
							handlerDelete.sendEmptyMessage(9);
						}
					} else {
						Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			case 11:
				Toast.makeText(context, "test", Toast.LENGTH_SHORT).show();
				return;
			}
		}

	};
	private MyProgressDialog dialog;
	/**
	 * Set only on the confirm path for the sole terminal; it makes a successful reply exit the app
	 * instead of removing the car.
	 */
	private boolean unbindingLastTerminal;
	private int indexEntity;
	/**
	 * Set on each unbind tap and read by the reply handler, so it refers to the most recently
	 * tapped entry.
	 */
	private UserCarsEntity car;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param data
	 */
	public CarNewAdapter(Context context, List<UserCarsEntity> data,
			Handler handler) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.handlerDelete = handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup paramViewGroup) {
		if (view != null)
			viewHolder = (ViewHolder) view.getTag();
		else {
			view = mInflater.inflate(R.layout.item_car_new, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTerm = (TextView) view
					.findViewById(R.id.tv_item_car_new_term);
			viewHolder.tvCarNo = (TextView) view
					.findViewById(R.id.tv_item_car_new_car_no);
			viewHolder.tvUnBind = (TextView) view
					.findViewById(R.id.tv_item_car_new_unbind);

			view.setTag(viewHolder);
		}
		viewHolder.tvTerm.setText(data.get(position).getTermSerial());
		viewHolder.tvCarNo.setText(data.get(position).getCarNo());
		final int index = position;
		// Replaced on every bind, so a recycled row unbinds the car at its current position.
		viewHolder.tvUnBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				car = data.get(index);
				// Counts the shared TabHostActivity.cars list, not this adapter's data; with a
				// null list, zero or several cars, unBind runs at once without asking.
				if(TabHostActivity.cars!=null&&TabHostActivity.cars.size()==1)
				{
					System.out.println(""+data.get(index).getCarsID());
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            	String message = "你只有一个终端, 解除绑定后账号将注销并且将退出应用";
	            	builder.setMessage(message);
	            	builder.setTitle("提示");
	            	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	            		
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            			dialog.dismiss();
	            			unBind(data.get(index).getCarsID()+"");
	            			// Replies are handled on the main thread only after this callback
	            			// returns, so unbindingLastTerminal is already true when the reply is read.
	            			unbindingLastTerminal = true;
	            		}
	            	});
	            	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            		
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            			dialog.dismiss();
	            		}
	            	});
	            	builder.create().show();
				}else
				{
					System.out.println(""+data.get(index).getCarsID());
					unBind(data.get(index).getCarsID()+"");
				}
			}
		});
		return view;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		TextView tvTerm;
		TextView tvCarNo;
		TextView tvUnBind;

	}

	private void unBind(String carsID) {
		String nameSpace = context.getString(R.string.webservice_namespace);
        String methodName = "UnBindTermSerial";
        String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
        String [] pNames={"UserID","CarID"};
        String [] pValues={TabHostActivity.user.getUserID()+"",carsID};
        HttpThread ht=new HttpThread(nameSpace,methodName,endPoint,handler,pNames,pValues,null);
        ht.doStart(handler);
        ht.setWhatSign(0);
	        
        // Created only if none exists; since the handler nulls it after each reply, normally a new
        // one is built per request.
        if(dialog==null)
        {
        	dialog=new MyProgressDialog(context);
        	dialog.setDialog();
        	dialog.setMessage("加载中");
        }
        dialog.show();	
	}
}
