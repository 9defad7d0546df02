/*
 * Shows the points rules web page in a WebView with JavaScript and zoom turned on. MyWebViewClient
 * shows a progress dialog when a page starts loading and dismisses it when the page finishes. A
 * separate thread also dismisses it after three seconds. Both paths set the shared dialog field to
 * null, so the next page start creates a fresh dialog.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.util.MyProgressDialog;

/**
 * 积分规则界面
 *
 */
public class Point2Rule extends Activity {

	private MyProgressDialog dialog;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_point2_rule);
		initView();
		initTop();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		webView = (WebView) findViewById(R.id.wv_point_rule);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 设置可以支持javascript脚步
		// Wide viewport together with overview mode fits the page to the screen width when it
		// loads.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Falls back to the default alert handling.
				return super.onJsAlert(view, url, message, result);
			}
		});
		webView.loadUrl("http://www.portal.example/OBD/PointsRulor.aspx");
		// Dismisses any dialog still showing three seconds after the load starts, whether or not
		// the page has finished.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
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

	/**
	 * 初始化数据
	 */
	private void initData() {
		
	}

	/**
	 * 初始化标题栏
	 */
	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
	}

	/**
	 * 内部类
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// When the URL contains Login.aspx, the back history is cleared first.
			if (url.contains("Login.aspx")) {
				view.clearHistory();
			}
			view.loadUrl(url);
			// Returning false means the WebView loads the URL itself rather than passing it to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog is reused while it is set; onPageFinished or the timer thread sets it to
			// null.
			if (dialog == null) {
				dialog = new MyProgressDialog(Point2Rule.this);
				dialog.setMessage("加载中");
			}
			dialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

		}
	}

}
