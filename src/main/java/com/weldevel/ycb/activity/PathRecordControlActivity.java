/*
 * Shows and toggles a car's private mode, in which the server flag IsNoPath marks path recording
 * as off. onCreate reads the logged-in user's car number and tid. A background thread then fetches
 * the car's current settings and posts them to MyHandler, which sets enablPrivateState and the
 * status text. open and close flip that flag before sending the update with the fetched settings,
 * and MyHandler then confirms the new state or flips it back on failure. Every message to
 * MyHandler, whatever its code, first dismisses the shared progress dialog.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PathRecordControlActivity extends Activity {
	/**
	 * Message codes for MyHandler; code 0, sent when the load fails, is not among them and falls
	 * to the default case.
	 */
	private static final int PrevCarSettings = 1;
	private static final String EnablePrivateState = "隐身模式开启中";
	private static final String DisablePrivateState = "隐身模式没开启";
	private static final int CarSettingsResult = 2;
	private static final int CarSettingError = 3;

    private TextView carNoTv;
    private Button disablePrivateStateBtn;
    private Button enablePrivateStateBtn;
    private TextView privateState;
    /**
     * Settings JSON from the last successful load; it stays null until the PrevCarSettings message
     * arrives, and it is passed whole to every update.
     */
    private JSONObject prevCarSettings;
    private ProgressDialog ringProgressDialog;
    private String tid;
    
    /**
     * True while private mode is on; open and close change it before the server answers, so for a
     * moment it can run ahead of the server state.
     */
    private boolean enablPrivateState = false;	
    /**
     * Created during field initialization on the UI thread, so messages sent from the worker
     * threads are handled on that thread.
     */
    private MyHandler handler = new MyHandler(this);
    
	/**
	 * Static and holding the activity only weakly, so queued messages do not keep the activity
	 * strongly reachable.
	 */
	private static class MyHandler extends Handler{ 	
		private WeakReference<PathRecordControlActivity> wActivity;
		public MyHandler(PathRecordControlActivity activity )
		{
			wActivity = new WeakReference<PathRecordControlActivity>(activity);
		}
		public void handleMessage(Message msg){  		
			PathRecordControlActivity context = wActivity.get();  
            if (context.ringProgressDialog != null) {
                context.ringProgressDialog.dismiss();
            }
            try{
	            switch (msg.what)
	            {
	        		case PrevCarSettings:
	        			// ResultMsg is itself a JSON string; if it fails to parse or lacks
	        			// IsNoPath, the catch below takes over and the state text stays unchanged.
	        			context.prevCarSettings = new JSONObject((String)msg.obj);
	        			boolean closePathRecord = context.prevCarSettings.getBoolean("IsNoPath");
	        			if(closePathRecord==true){
	        				context.privateState.setText(EnablePrivateState);
	        				context.enablPrivateState = true;	
	        			}else {
	        				context.privateState.setText(DisablePrivateState);
	        				context.enablPrivateState = false;
	        			}  
	        			break;
	        		case CarSettingsResult:	        			
	        			Toast.makeText(context, "设置成功.", Toast.LENGTH_SHORT).show();
	        			// open or close already flipped the flag, so success only shows it again.
	        			if(context.enablPrivateState == true){
	        				context.privateState.setText(EnablePrivateState);
	        			}else {
	        				context.privateState.setText(DisablePrivateState);
		        		}
	        			break;
	        		case CarSettingError:	        			
	        			Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
	        			// Undoes the flip made in open or close: private mode off (false), open
	        			// sets true, and an error sets it back to false, so the text again reads
	        			// disabled.
	        			context.enablPrivateState = !context.enablPrivateState;
	        			if(context.enablPrivateState == true){
	        				context.privateState.setText(EnablePrivateState);
	        			}else {
	        				context.privateState.setText(DisablePrivateState);
		        		}
	        			break;
	        		default:
	            		break;
	            }
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_electrocontrol);
        initalView();
        // The stored login name picks the per-user config, which supplies the car number and the
        // tid used for requests.
        SharedPreferences preference = getSharedPreferences("GlobalConficFileName", MODE_PRIVATE);
    	String userName = preference.getString("LoginUserName", "");
    	SaveConfigInfo save = new SaveConfigInfo(this, userName);
    	carNoTv.setText(save.getCarNo());
    	tid = save.getTid();    	
    	//请求车辆当前设置   	
    	requestPreviousCarSetting(tid);
    }

    private void initalView() {
    	carNoTv = (TextView)findViewById(R.id.carNoTv);
        disablePrivateStateBtn = (Button)findViewById(R.id.closeBtn);
        enablePrivateStateBtn = (Button)findViewById(R.id.openBtn);       
        disablePrivateStateBtn.setVisibility(View.VISIBLE);
        enablePrivateStateBtn.setVisibility(View.VISIBLE);
        disablePrivateStateBtn.setText("关闭");
        enablePrivateStateBtn.setText("开启");
        TextView title = (TextView)findViewById(R.id.electroHint);
        title.setText("隐身模式");
        privateState = (TextView)findViewById(R.id.privateState);
        privateState.setVisibility(View.VISIBLE);
        TextView privateStateHint = (TextView)findViewById(R.id.privateStateHint);
        privateStateHint.setVisibility(View.VISIBLE);
    }

    public void close(View view) {
    	// A request is sent only while private mode is on; otherwise a toast says it is already
    	// off.
    	if(enablPrivateState == false){
			Toast.makeText(this, "已经关闭了隐身模式.", Toast.LENGTH_SHORT).show();
    	}else{
	    	String hint = "正在关闭隐身模式";
	        ringProgressDialog = ProgressDialog.show(this, "",hint);
	        // Not cancellable, so the user cannot tap again before MyHandler dismisses it.
	        ringProgressDialog.setCancelable(false);
	    	enablPrivateState = !enablPrivateState;
	    	setCarPathControl(false, prevCarSettings);        	
	    	
    	}
    }
    public void open(View view) {
    	if(enablPrivateState == true){
			Toast.makeText(this, "已经开启了隐身模式.", Toast.LENGTH_SHORT).show();
    	}else{
	    	String hint = "正在开启隐身模式";
	        ringProgressDialog = ProgressDialog.show(this, "",hint);
	        ringProgressDialog.setCancelable(false);
	        enablPrivateState = !enablPrivateState;
	    	// Passing true turns private mode on, which means path recording off; close passes
	    	// false.
	    	setCarPathControl(true, prevCarSettings);  	
    	}
    }
   
    /**
     * Runs the update off the UI thread and reports to MyHandler by message code only; the caller
     * has already changed the flag.
     */
    private void setCarPathControl(final boolean closeRecordPath, final JSONObject prevCarSettings) {	
		WebServiceHelper.setSERVICE_URL("http://www.service.example/Service/MobileAPI.asmx");
		new Thread() {
			public void run(){
				// closeRecordPath is sent as the text "true" or "false", and the third argument is
				// always "false".
				String result = WebServiceHelper.UpdateCarSettingFile(prevCarSettings, String.valueOf(closeRecordPath), "false");				
				try {
                JSONObject oneObject = new JSONObject(result);                       
                // ResultFlag 0 means success; any other value, or a JSON error, is reported as
                // CarSettingError.
                int resultFlag = Integer.valueOf(oneObject.getString("ResultFlag"));
                if(resultFlag == 0) {     
                	handler.sendEmptyMessage(CarSettingsResult);	
                }else {
                	handler.sendEmptyMessage(CarSettingError);	                	
                }
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CarSettingError);
				}
			}
		}.start();
    }
    private void requestPreviousCarSetting(final String tid){  	
        // Shown before the thread starts and dismissed by whichever message MyHandler receives.
        ringProgressDialog = ProgressDialog.show(this, "", "加载....");
        ringProgressDialog.setCancelable(false);
		WebServiceHelper.setSERVICE_URL("http://www.service.example/Service/MobileAPI.asmx");
		new Thread() {
			public void run(){
				String result = WebServiceHelper.getCarSetting(tid);
				try {
                JSONObject oneObject = new JSONObject(result);                       
                int resultFlag = Integer.valueOf(oneObject.getString("ResultFlag"));
                if(resultFlag == 0) {                    		
                	Message msg = handler.obtainMessage();
                	msg.what = PrevCarSettings;
                	// Only the ResultMsg string is passed on; MyHandler parses it into
                	// prevCarSettings.
                	msg.obj = oneObject.getString("ResultMsg");
                	handler.sendMessage(msg);
                	// Returning here keeps a successful load from also sending code 0 below.
                	return;
                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A failed load only closes the spinner.
				handler.sendEmptyMessage(0);
			}
		}.start();
    }

   
}
