/*
 * Base activity that builds a TabHost screen from callbacks a subclass supplies. onCreate sets the
 * window and layout and caches the TabHost and its TabWidget. It then calls prepare, initTop and
 * initTabSpec in that order, so subclass hooks run after the host exists but before any tab is
 * built. initTabSpec inflates one indicator per item, lets the subclass fill it, and adds a tab
 * only for items that are not clickable. A change listener then restyles every indicator through
 * changeTab whenever the current tab moves.
 */
package com.weldevel.ycb.util.baseclass;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weldevel.ycb.R;

public abstract class AbstractTabHostActivity extends TabActivity {
	private TabHost			mTabHost;
	private LayoutInflater	mLayoutflater;
	private TabWidget		mTabWidget;
	/**
	 * Within this class only setCurrentTab writes this, so selecting a tab by touch leaves it
	 * unchanged.
	 */
	protected int			tabIndex;

	protected TextView		tvVersion, tvFeed;
	protected LinearLayout	llFeed;
	protected boolean		is995	= false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature has to come before setContentView, and Android enforces this at
	    // runtime.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setTheme(R.style.Theme_Tabhost);
	    setContentView(R.layout.activity_tab_host);
	    mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();

		// prepare runs before getTop and the tab callbacks, so any state a subclass sets here is
		// ready when getTabItemCount and the other getters are called.
		prepare();

		initTop();

		initTabSpec();
    }

	//子类覆盖可以进行预处理
	protected void prepare() {

	}

	// 子类覆盖添加顶栏
	protected View getTop() {
		return null;
	}

	private void initTop() {
		// Whatever getTop returns is added into tab_top. A subclass supplies its top bar by
		// overriding getTop, since the default returns null.
		View top = getTop();
		LinearLayout tab_top = (LinearLayout) findViewById(R.id.tab_top);
		tab_top.addView(top);
	}

	protected abstract int getTabItemCount();

	protected abstract TabItem getTabItem(int index);

	protected abstract String getTabItemId(int index);

	protected abstract void setTabItem(View childView, int index);

	protected abstract Intent getTabItemIntent(int index);

	private void initTabSpec() {
		int count = getTabItemCount();
		System.out.println(count);
		for (int i = 0; i < count; ++i) {
			// An indicator is inflated and passed to setTabItem for every index, even for
			// clickable items that are never added.
			View v = mLayoutflater.inflate(R.layout.api_tab_item_new, null);
			setTabItem(v, i);
			String tag = getTabItemId(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
			tabSpec.setIndicator(v);
			TabItem item = getTabItem(i);
			// 可点击的项不作为标签页加入
			if (!item.isClickable()) {
				// Because clickable items are skipped, TabHost positions shift. With four items
				// where item 1 is clickable, item 2 becomes tab 1 and getTabCount returns 3.
				// addFlags changes the item's own Intent and returns it.
				tabSpec.setContent(item.getIntent().addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
				mTabHost.addTab(tabSpec);
			}
		}
		// The listener is registered after every addTab call, so the first selection made during
		// addTab never reaches changeTab. setTabOne lets a subclass style tab 0 for that starting
		// state. The tag argument is ignored, and the index is read from the host instead.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String arg0) {
				
				int tabId = mTabHost.getCurrentTab();
				changeTab(tabId);
			}
		});

	}

	/**
	 * Counts only the tabs actually added, so clickable items are not included.
	 */
	protected int getTabCount() {
		return mTabHost.getTabWidget().getTabCount();
	}

	/**
	 * This is a non-static inner class, so creating one needs an enclosing activity instance.
	 */
	public class TabItem {
		private String	title;
		private int		icon, bg;
		private Intent	intent;
		private boolean	clickable;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public int getBg() {
			return bg;
		}

		public Intent getIntent() {
			return intent;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}

		public boolean isClickable() {
			return clickable;
		}

		public void setClickable(boolean clickable) {
			this.clickable = clickable;
		}

		/**
		 * clickable keeps Java's default of false, so an item built with this constructor becomes
		 * a tab.
		 */
		public TabItem(String title, int icon, int bg, Intent intent) {
			this.title = title;
			this.icon = icon;
			this.bg = bg;
			this.intent = intent;
		}

		public TabItem() {
		}

		public TabItem(String title, int icon, int bg, Intent intent,
				boolean clickable) {
			this.title = title;
			this.icon = icon;
			this.bg = bg;
			this.intent = intent;
			this.clickable = clickable;
		}
	}

	protected void setCurrentTab(int index) {
	    tabIndex = index ;
	    mTabHost.setCurrentTab(index);
	    System.out.println("setcurrent "+index+"   "+tabIndex);
	}

	protected void focusCurrentTab(int index) {
		mTabWidget.focusCurrentTab(index);
	}
	
	/**
	 * 
	 * <p>ChangeTap方法</p>
	 * <p>改变tap颜色的方法</p>
	 * @param i
	 */
	private void changeTab(int i) {
			// The TabWidget is found by position, as child 2 of the RelativeLayout at child 0 of
			// the TabHost. This depends on activity_tab_host keeping that structure, or the cast
			// fails.
			TabWidget tabWidget = (TabWidget) (((RelativeLayout) mTabHost
					.getChildAt(0)).getChildAt(2));
			int tabCount = tabWidget.getTabCount();
			// For example, with three tabs and i = 1, tab 1 gets the pressed background, a pressed
			// icon and a #5bb6eb title. Tabs 0 and 2 get the default background, a released icon
			// and a #969696 title.
			for (int j = 0; j < tabCount; j++) {
				View tabItem = tabWidget.getChildAt(j);
				if (j == i) {
					tabItem.setBackgroundResource(R.drawable.tab_item_bg_pressed);
					tabItem.findViewById(R.id.icon).setPressed(true);
					((TextView) tabItem.findViewById(R.id.title)).setTextColor(Color
							.parseColor("#5bb6eb"));
					tabItem.setPressed(true);
				} else {
					tabItem.setBackgroundResource(R.drawable.tab_item_bg_default);
					tabItem.findViewById(R.id.icon).setPressed(false);
					((TextView) tabItem.findViewById(R.id.title)).setTextColor(Color
							.parseColor("#969696"));

				}
			}
	}
	
	protected void setTabOne() {
		// Applies the same selected styling as changeTab, but to tab 0 only, and leaves the other
		// tabs as they are. It finds the widget by the same child-position path.
		TabWidget tabWidget = (TabWidget) (((RelativeLayout) mTabHost
				.getChildAt(0)).getChildAt(2));
		View tabItem = tabWidget.getChildAt(0);
		tabItem.setBackgroundResource(R.drawable.tab_item_bg_pressed);
		((TextView)tabItem.findViewById(R.id.title)).setTextColor(Color.parseColor("#5bb6eb"));
		tabItem.findViewById(R.id.icon).setPressed(true);
	}
	
}
