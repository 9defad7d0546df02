/*
 * Hosts a WebView that shows either one of two home-page tabs or any page passed in the intent.
 * onCreate opens the URL preference file, and initView sets up JavaScript and the clients.
 * initData then picks and loads the URL from the type extra, with checkNetWorkType warning on slow
 * mobile links, and initTop wires the back button and version label. The type field set in
 * initData drives later behaviour: types 1 and 2 keep the title bar hidden, ignore the back key
 * and close the loading dialog after 1.5 s. MyWebViewClient shows the shared dialog field when a
 * page starts and clears it when the page finishes.
 */
package com.weldevel.ycb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.MyApplication;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.util.MyProgressDialog;

/**
 * 1.根据type加载首页的网页 2.加载传入的其他网页，并显示标题栏
 */
public class WebViewActivity extends Activity {
	private SharedPreferences sp;// 用来保存服务器url的内容
	private WebView webView;
	private Resources res;
	private int type;// 根据不同的type来加载不同的url
	private String url;// 如果是根据type加载的url则是一开始加载的url
	/**
	 * 加载动画界面
	 * */
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 出去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);
		res = getResources();
		// The preference file name comes from a string resource, so every screen using that
		// resource shares the stored URLs.
		String key = res.getString(R.string.url_sharecPreferenceKEY);// 获取SharedPreferences的名称
		sp = getSharedPreferences(key, MODE_PRIVATE);

		initView();
		initData();// 根据type值来加载相应的url
		initTop();// 对最上部分进行设置
	}

	/**
	 * 对webview进行内部设置
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		webView = (WebView) findViewById(R.id.wv_web_view);
		WebSettings userSetting = webView.getSettings();

		userSetting.setJavaScriptEnabled(true);
		userSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		userSetting.setUseWideViewPort(true);// 调整加载页的时候,生成图片的比例大小
		userSetting.setLoadWithOverviewMode(true);
		userSetting.setSupportZoom(true);// 支持缩放
		userSetting.setBuiltInZoomControls(false); // 不使用内置的缩放控件

		webView.setWebViewClient(new MyWebViewClient());// 加上本类对象可以让用户再进行点击的话可以直接在本软件中进行跳转
		// 一定要对alert弹出框进行设置要不然JS的alert出不来
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Returning the default result lets WebView show its standard alert dialog.
				return super.onJsAlert(view, url, message, result);

			}

		});

	}

	/**
	 * 根据不同的type、url值进行不同的操作,1为首页shffka，2为首页海量拼车
	 */
	private void initData() {
		Intent intent = getIntent();

		// A missing extra gives 0, which falls to the default branch and requires a url extra.
		type = intent.getIntExtra("type", 0);

		switch (type) {
		case 1:// 首页司法考试si法kaoshi
			url = sp.getString(res.getString(R.string.url_sf_key), "");
			// A stored URL overrides the bundled resource; an empty or missing entry falls back to
			// the resource.
			if (url.equals("")) {
				url = res.getString(R.string.url_sf);
			}
			((MyApplication) getApplication()).myTabWebVeiw1 = webView;
			Log.e("http get", "oncr" + webView);
			break;
		case 2:// 首页的海量拼车，需要对用户信息进行处理
			// Keeps the first three characters and everything from index 7 on, replacing the
			// middle with four asterisks; for example, abcdefghijk becomes abc****hijk.
			String userName = intent.getStringExtra("UserName");
			// 隐藏用户名中间的字符，不以明文传递
			String showUserName = userName.substring(0, 3) + "****"
					+ userName.substring(7);
			String strUrl = sp.getString(res.getString(R.string.url_hailingpingche_key), "");
			if (strUrl.equals("")) {
				strUrl = res.getString(R.string.url_hailiangpingche);
			}

			// The masked name goes to the page as the uid query parameter.
			url = strUrl + "?uid=" + showUserName;
			((MyApplication) getApplication()).myTabWebVeiw2 = webView;
			Log.e("http get", "oncr" + webView);
			break;
		default:
			// 非首页网页时显示标题栏
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.tittle_top);
			// Only pages opened by URL show the title bar.
			rl.setVisibility(View.VISIBLE);

			url = intent.getExtras().getString("url");
			break;
		}

		// 获取当前网络连接状态
		checkNetWorkType();
		// Loads straight after the network check; the toast does not block or delay loading.
		webView.loadUrl(url);
	}

	/**
	 * 根据当前网络状态进行提示loading等
	 */
	private void checkNetWorkType() {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);// 获取网络连接的实例
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// 没有可用网络时不提示
		if (info == null) {
			return;
		}
		// The subtype names the mobile radio technology; only EDGE, GPRS and CDMA trigger the
		// warning, and every other subtype shows nothing.
		switch (info.getSubtype()) {

		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
			Toast.makeText(this, "当前使用的2G,3G网络，正在加载，请您稍后", Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;

		}

	}

	/**
	 * 对最上部分进行设置，首页网页之外的情况显示标题栏
	 */
	private void initTop() {
		RelativeLayout rlTitle;
		rlTitle = (RelativeLayout) findViewById(R.id.tittle_top);

		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebViewActivity.this.finish();
			}
		});
		// 加载版本号
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		// Shows the static version from TabHostActivity in the header.
		tvVersion.setText("版本号" + "\n" + TabHostActivity.version + "\n");
		// 首页的网页不改变标题栏，其他情况显示标题栏
		if (type != 1 && type != 2) {
			// Repeats the visibility set in initData's default branch; both apply to any type
			// other than 1 and 2.
			rlTitle.setVisibility(View.VISIBLE);
		}

	}

	// 首页网页(type 1、2)中屏蔽返回键，其他网页中返回键回退网页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back with history goes back one page for ordinary pages, while types 1 and 2 consume the
		// key and do nothing. Back without history falls to super, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

			if (type != 1 && type != 2) {
				if (webView.canGoBack()) {// 如果webview可以回退，则回退
					webView.goBack();
				} else {// 否则调用系统方法，直接退出
					WebViewActivity.this.finish();
					flag = super.onKeyDown(keyCode, event);
				}
			}
		} else {// 其他按键交给系统处理
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 覆写webview client内的pagestart和pagefinish方法，用来显示和关闭加载界面
	 * 
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Clearing history when a login page opens means back cannot return to pages seen
			// before it.
			if (url.contains("Login.aspx")) {
				view.clearHistory();
			}
			view.loadUrl(url);
			// Loading here and returning false keeps navigation inside this WebView instead of
			// passing links to another app.
			return false;
		}

		// 重写onPageStarted方法，在页面进行跳转的时候显示加载窗口
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				super.onPageStarted(view, url, favicon);

				// Created lazily because both onPageFinished and the timer set the field to null
				// after dismissing it.
				if (dialog == null) {
					dialog = new MyProgressDialog(WebViewActivity.this);
					dialog.setMessage("加载中");

				}
				dialog.show();
				// For home types the dialog closes after 1500 ms even if the page is still
				// loading; the null check covers onPageFinished having cleared it first.
				if (type == 1 || type == 2) {// 首页的网页1.5秒后关闭加载窗口
					new Thread() {
						@Override
						public void run() {
							try {

								Log.e("http get", "thread");
								sleep(1500);
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 重写onPageFinished方法，在页面跳转完成后的的操作。
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 加载完成则关闭加载进度条
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

		}

	}

}
