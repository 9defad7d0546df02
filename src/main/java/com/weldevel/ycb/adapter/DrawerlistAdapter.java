/*
 * Binds each title to one row of R.layout.drawerlist_item. No text view id is given, so that
 * layout's root must be a TextView.
 */
package com.weldevel.ycb.adapter;

import java.util.List;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.weldevel.ycb.R;

/**
 * The slide menu's titles, one row each.
 */
public class DrawerlistAdapter extends ArrayAdapter<String> {
	public DrawerlistAdapter(List<String> titles, Context context) {
		super(context, R.layout.drawerlist_item, titles);
	}
}
