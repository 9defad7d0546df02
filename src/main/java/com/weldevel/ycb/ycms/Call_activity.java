/*
 * Contact screen with four buttons: three place a phone call straight to a fixed number with
 * ACTION_CALL, and the fourth returns to the main tab host. The layout is set before intalTop and
 * inital, since both look up views in it.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;

/**
 * 拨打电话联系导航界面
 */
public class Call_activity extends BaseActivity implements OnClickListener {
	private Button btn_callpolice, btn_bxdh, btn_jjdh, btn_toMyCar;
	private ImageView back, toShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_call);
		intalTop();

		inital();

	}

	private void inital() {
		btn_callpolice = (Button) findViewById(R.id.btn_callpolice);
		btn_callpolice.setOnClickListener(this);
		btn_bxdh = (Button) findViewById(R.id.btn_bxdh);
		btn_bxdh.setOnClickListener(this);
		btn_jjdh = (Button) findViewById(R.id.btn_jjdh);
		btn_jjdh.setOnClickListener(this);
		btn_toMyCar = (Button) findViewById(R.id.btn_backtomycar);
		btn_toMyCar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button is told apart by its view ID; any other view does nothing.
		switch (v.getId()) {
		case R.id.btn_callpolice:
			// ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE
			// permission; without it startActivity throws a SecurityException.
			Intent police = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + "110"));
			startActivity(police);
			break;
		case R.id.btn_bxdh:
			Intent bxdh = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + "95511"));
			startActivity(bxdh);
			break;
		case R.id.btn_jjdh:
			Intent jjdh = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + "120"));
			startActivity(jjdh);
			break;
		case R.id.btn_backtomycar:
			// The main tabs read the session's extras; CLEAR_TOP closes the old tab host and the
			// screens above it.
			Intent toMycar = new Intent(this, TabHostActivity.class);
			// TabHostActivity.tabHost must still be set, because its intent supplies the extras
			// copied here.
			toMycar.putExtras(TabHostActivity.tabHost.getIntent()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toMycar);
			break;
		default:
			break;
		}
	}
}
