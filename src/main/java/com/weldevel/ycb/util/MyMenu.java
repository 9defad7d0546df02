/*
 * Builds a full-width popup menu that shows a single-column GridView of centred text rows. The
 * constructor wraps each inner list of names in a BodyAdapter, but only the first adapter is
 * attached to the grid, and item clicks go to the listener passed in. The popup is focusable, so
 * it takes input focus while it is shown.
 */
package com.weldevel.ycb.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class MyMenu extends PopupWindow {

	private Context context;

	/**
	 * Vertical root layout that becomes the popup's content view and holds the grid.
	 */
	private LinearLayout layout;

	private BodyAdapter[] bodyAdapter;

	private GridView gvBody;

	public MyMenu(Context context, List<List<String>> names,
			AdapterView.OnItemClickListener itemClickEvent) {
		super(context);

		this.context = context;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// names must hold at least one list, because bodyAdapter[0] is read below; an empty outer
		// list makes that read throw ArrayIndexOutOfBoundsException.
		bodyAdapter = new BodyAdapter[names.size()];
		for (int i = 0; i < names.size(); i++) {
			bodyAdapter[i] = new BodyAdapter(names.get(i));
		}
		// 设置menu的主体部分
		gvBody = new GridView(context);
		gvBody.setNumColumns(1);
		gvBody.setBackgroundColor(Color.TRANSPARENT);
		gvBody.setAdapter(bodyAdapter[0]);
		// The listener receives the clicked row's position, which indexes the first inner list of
		// names.
		gvBody.setOnItemClickListener(itemClickEvent);
		layout.addView(gvBody);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
	}

	/*
	 * 设置菜单主体部分的内容
	 */
	public class BodyAdapter extends BaseAdapter {
		private List<String> names;

		public BodyAdapter(List<String> names) {
			this.names = names;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than the name, so callers of getItem get an
			// Integer.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// Builds a new row each time and ignores the recycled view, so scrolling creates fresh
			// views instead of reusing them.
			LinearLayout layout1 = new LinearLayout(context);
			layout1.setOrientation(LinearLayout.VERTICAL);
			layout1.setGravity(Gravity.CENTER);
			TextView tv_item = new TextView(context);
			tv_item.setGravity(Gravity.CENTER);
			tv_item.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv_item.setText(names.get(position));
			tv_item.setTextSize(15f);
			layout1.addView(tv_item);
			return layout1;
		}
	}

}
