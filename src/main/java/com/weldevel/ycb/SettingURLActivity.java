/*
 * Lets the user edit two URLs, one per text field, and saves them in a preferences file; both the
 * file name and the value keys come from string resources. Saving commits both values together. On
 * success the screen closes; on failure a toast reports it and the screen stays open for another
 * try.
 */
package com.weldevel.ycb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SettingURLActivity extends Activity{
	
	private EditText sfEdit, pcheEdit;
	private Button save_btn;
	private SharedPreferences sp;
	private Resources res;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_url_layout);
		
		inital();
	}

	private void inital() {
		// Kept in a field because saveURL looks up the two value keys from it.
		res = getResources();
		String key = res.getString(R.string.url_sharecPreferenceKEY);
		
		sp = getSharedPreferences(key, Context.MODE_PRIVATE);
		
		sfEdit = (EditText) findViewById(R.id.edit_sf_url);
		pcheEdit = (EditText) findViewById(R.id.edit_hailingpinche_url);
		
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The field text is saved exactly as typed, empty strings included.
				saveURL(sfEdit.getText().toString(), pcheEdit.getText().toString());
			}
		});
		
	}
	
	private void saveURL(String sfURL, String pcheURL) {
		String sfKey = res.getString(R.string.url_sf_key);
		String hailiangpincheKey = res.getString(R.string.url_hailingpingche_key);
		
		Editor et = sp.edit();
		
		et.putString(sfKey, sfURL);
		et.putString(hailiangpincheKey, pcheURL);
		
		// commit writes synchronously and returns whether the write succeeded, and that result
		// decides between closing the screen and showing the toast.
		boolean result = et.commit();
		
		if(result){
			finish();
		}else{
			Toast.makeText(this, "写入失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	

}
