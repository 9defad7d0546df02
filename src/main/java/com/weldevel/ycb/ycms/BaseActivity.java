/*
 * Base activity for screens that share a title bar. intalTop makes the back area visible, finishes
 * the activity when it is tapped, and shows TabHostActivity.version in the version label.
 */
package com.weldevel.ycb.ycms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;

public class BaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Call only after setContentView with a layout that holds both title views.
	 */
	protected void intalTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本:" + TabHostActivity.version);

	}
}
