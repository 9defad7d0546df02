/*
 * Shows a lottery rule page in a WebView. The rule id comes from the "cjtype" extra, falls back to
 * "zcyl" when missing or empty, and becomes the cjType query parameter of the page URL.
 * MyWebViewClient shows the shared progress dialog when a page starts loading and closes it when
 * it finishes, and a background thread also closes it after three seconds.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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

public class RewardRule extends Activity {

	/**
	 * webview
	 */
	private WebView webView;

	/**
	 * 对话框
	 */
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reward_rule);
		initView();
		initTop();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		webView = (WebView) findViewById(R.id.wv_reward_rule);
		WebSettings webSettings = webView.getSettings();      
	    // Scripts may run and open windows; wide viewport plus overview mode scale the page to the
	    // screen width.
	    webSettings.setJavaScriptEnabled(true);    
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
	    // 支持内容重新布局
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
	    // 支持缩放
	    webSettings.setSupportZoom(true); 
	    // 设置出现缩放工具 
	    webSettings.setBuiltInZoomControls(true);
	    
		webView.setWebViewClient(new MyWebViewClient());
		// onJsAlert only defers to WebChromeClient's standard alert handling.
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		Intent intent = getIntent();
		// getExtras() is used directly, so the activity expects an intent carrying extras, as
		// Reward always supplies.
		String cjtype = intent.getExtras().getString("cjtype");
		if(cjtype == null || cjtype.equals("")){
			cjtype = "zcyl";
		}
		System.out.println("http://www.web-portal.example/CJ/Regular.aspx?cjType="+cjtype+"&t=0.7210792512632907");
		// cjtype is appended to the URL without encoding.
		webView.loadUrl("http://www.web-portal.example/CJ/Regular.aspx?cjType="+cjtype+"&t=0.7210792512632907");
		// 线程
		new Thread() {
			// Closes the dialog 3000 ms after start-up even if onPageFinished has not yet done so.
			public void run() {
				try {
					// 3秒后关闭加载对话框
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
	
	private void initData(){
	}

	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RewardRule.this.finish();
			}
		});

		// 设置版本号
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
	}
	
	/**
	 * 在WebView内打开网页，并显示加载对话框
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL containing "Login.aspx" clears the back history first, so Back cannot return
			// to pages seen before the login page; every URL is then loaded in this same WebView.
			if (url.contains("Login.aspx")) {
				view.clearHistory();
			} 
			view.loadUrl(url);
			return false;
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog is created lazily and reused while loading; onPageFinished sets it to
			// null, so each new page load builds a fresh one.
			if (dialog == null) {
				dialog = new MyProgressDialog(RewardRule.this);
				dialog.setMessage("加载中");
			}
			dialog.show();
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

}
