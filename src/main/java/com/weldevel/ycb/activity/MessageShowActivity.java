/*
 * Shows one message, taking its title and body from the starting Intent's "MessageTitleKey" and
 * "MessageContentKey" string extras.
 */
package com.weldevel.ycb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.ycms.BaseActivity;

public class MessageShowActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_show);
		intalTop();
		TextView title_tv=(TextView)findViewById(R.id.messageTitle_tv);
		TextView content_tv=(TextView)findViewById(R.id.messageContent_tv);
		title_tv.setText(getTitle(getIntent()));
		content_tv.setText(getContent(getIntent()));
	}
	
	/**
	 * Takes an Intent, so it overloads Activity.getTitle() rather than replacing it.
	 */
	private String getTitle(Intent intent){
		return intent.getStringExtra("MessageTitleKey");
	}
	
	private String getContent(Intent intent){
		return intent.getStringExtra("MessageContentKey");
	}

}
