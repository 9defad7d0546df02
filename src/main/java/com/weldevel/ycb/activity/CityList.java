/*
 * Lists every city from the bundled province/city database, narrows the list as the user types,
 * and stores the tapped city as the current one. onCreate builds a single ArrayAdapter over
 * cities(). The list's click listener and the search box's watcher share that adapter, so a tap
 * reads from whatever the filter currently shows. choose then writes the preference and the
 * application fields, and closes the screen.
 */
package com.weldevel.ycb.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.weldevel.ycb.MyApplication;
import com.weldevel.ycb.R;
import com.weldevel.ycb.util.AddressUtil;

/**
 * Picks the city of the weather page from the province/city database; typing filters the list.
 */
public class CityList extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities());
		ListView list = (ListView) findViewById(R.id.city);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's current, possibly filtered, items, so getItem
				// returns the city shown in that row, not the one at that index of the full list.
				choose(adapter.getItem(position));
			}
		});
		EditText search = (EditText) findViewById(R.id.search_city_edit);
		search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The filter keeps cities whose name starts with the typed text, and an empty text
				// brings back the whole list.
				adapter.getFilter().filter(s);
			}
		});
	}

	/**
	 * Every city, province by province.
	 */
	@SuppressWarnings("unchecked")
	private List<String> cities() {
		List<String> cities = new ArrayList<String>();
		try {
			String db = AddressUtil.getDatabasePath(this);
			// Key 0 of the answer holds one-entry maps name -> id, one per province, so the single
			// value of each map is the province id that getCityByPid needs. Key 1 of the city
			// answer is the list of names.
			List<Map<String, Integer>> provinces = AddressUtil.getProvince(null, db).get(0);
			for (Map<String, Integer> province : provinces)
				cities.addAll(AddressUtil.getCityByPid(
						province.values().iterator().next(), null, db).get(1));
		} catch (Exception e) {
			// Any failure, such as the database copy failing, leaves only the cities gathered so
			// far, possibly none.
			e.printStackTrace();
		}
		return cities;
	}

	/**
	 * Keeps the city where the weather page reads it (lastlocation/currentCity) and drops the
	 * weather of the old one.
	 */
	private void choose(String city) {
		// commit writes synchronously, so the value is stored before finish closes the screen.
		getSharedPreferences("lastlocation", MODE_PRIVATE).edit()
				.putString("currentCity", city).commit();
		MyApplication app = (MyApplication) getApplication();
		app.currentCity = city;
		app.weathers = null;
		finish();
	}
}
