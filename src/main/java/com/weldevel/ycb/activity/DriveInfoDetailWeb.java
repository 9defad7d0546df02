/*
 * Shows the current car's driving chart in a full-screen WebView and lets the page's script open
 * the drive list. onCreate builds the messaging API object, sets up the WebView and its clients,
 * loads the chart URL for the terminal serial in TabHostActivity.car, then wires the title bar.
 * MyWebViewClient keeps navigation on the chart host and shows a progress dialog from page start
 * to page finish; the timed dismissal thread shares that dialog field. The back key walks the
 * WebView history before it leaves the screen.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.util.MyProgressDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class DriveInfoDetailWeb extends Activity {
	private MyProgressDialog dialog;
	private WebView webView;
	private String url;
	private IWXAPI api;
	private int type;
	final int VERSION = 0x21020001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);
		api = WXAPIFactory.createWXAPI(
				DriveInfoDetailWeb.this,
				"YOUR_WECHAT_APP_ID");
		// initView must run before initData, because initData loads into the webView field that
		// initView sets.
		initView();
		initData();
		initTop();
	}



	private void initView() {
		webView = (WebView) findViewById(R.id.wv_web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Page script reaches these methods as Chart.MoreClick() and Chart.ShareClick(); only
		// methods marked @JavascriptInterface are visible to it.
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void ShareClick() {

			}

			@JavascriptInterface
			public void MoreClick() {// 前往更多时间记录界面
				Intent intent = new Intent(DriveInfoDetailWeb.this,
						DriveList.class);
				startActivity(intent);
			}
		}, "Chart");
	}

	/**
	 * 加载网络
	 */
	private void initData() {
		// The terminal serial of the car held in TabHostActivity.car becomes the Tid query value,
		// so that field must be set before this screen opens.
		url = "https://www.chart.example/WebChart/DriverChart.aspx?Tid="
				+ TabHostActivity.car.getTermSerial();
		Log.e("http get", url);
		webView.loadUrl(url);
	}

	private void initTop() {
		RelativeLayout titletop = (RelativeLayout) findViewById(R.id.tittle_top);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DriveInfoDetailWeb.this.finish();
			}
		});

		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
		// type is only read in this class and keeps its default 0, so the title bar is made
		// visible here.
		if (type != 1 && type != 2) {
			titletop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history; once none is left, the default
		// handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				this.finish();
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the "Chart" bridge stays with the chart's own pages: other links are not loaded here
			if (!url.startsWith("https://www.chart.example/"))
				return true;
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				super.onPageStarted(view, url, favicon);
				// The dialog is built only when the field is null and is set back to null on
				// dismissal, so each load after a finished one gets a fresh dialog, while a
				// redirect before finish reuses the one already showing.
				if (dialog == null) {
					dialog = new MyProgressDialog(DriveInfoDetailWeb.this);// 在这里定义加载中的文字
					dialog.setMessage("加载中");
				}
				dialog.show();
				if (type == 1 || type == 2) {
					new Thread() {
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

						};
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 在这里退出加载中的文字
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	private static final int THUMB_SIZE = 150;

	public boolean ISShareFirends() {
		int wxSdkVersion = api.getWXAppSupportAPI();
		// Returns true when the installed app reports a supported API level at or above VERSION; a
		// lower or zero level gives false.
		if (wxSdkVersion >= VERSION) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Appends the current time in milliseconds to the prefix, so "img" at 1234 ms gives "img1234";
	 * a null prefix gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
