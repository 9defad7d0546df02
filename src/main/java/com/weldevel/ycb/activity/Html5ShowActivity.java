/*
 * Shows a web page, loaded from the URL passed under UrlKey, in a full-screen WebView with
 * JavaScript enabled, plus a back bar that closes the activity. While each page loads, a progress
 * dialog is shown. The dialog field is shared by the page-start and page-finish callbacks of
 * MyWebViewClient, which also keeps navigation inside the view. type decides whether the title bar
 * shows, whether the back key closes the activity, and whether a timed thread hides the dialog.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.util.MyProgressDialog;

public class Html5ShowActivity extends Activity {
	
	/**
	 * Intent extra key under which callers pass the address to load.
	 */
	public static final String URLKey = "UrlKey";
	private String url;
	private WebView webView;
	private MyProgressDialog dialog;
	/**
	 * Values 1 and 2 keep the title bar hidden, ignore the back key and add a timed dialog
	 * dismissal; any other value shows the title and lets back close the screen.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_choice_activity);
		initView();
		// Must run after initView, because loadUrl needs webView to be set.
		initData();
		initTop();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.wv_web_view);
		WebSettings settings = webView.getSettings();
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
		// Wide viewport together with overview mode fits the page width to the screen; pinch zoom
		// is allowed but no on-screen zoom buttons are shown.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);   
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient(){
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			};
		});
	}
	
	private void initData() {
		// This local variable hides the url field, so the field itself is not set here.
		String url = getIntent().getStringExtra(URLKey);
		webView.loadUrl(url);
	}
	
	private void initTop() {
		RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.tittle_top);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Html5ShowActivity.this.finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本:" + TabHostActivity.version + "\n");
		if(type!=1&&type!=2){
            rlTitle.setVisibility(android.view.View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the page has history, back closes the activity instead of going back a page, except
		// for type 1 or 2, where the key is consumed and nothing happens. Without history, the
		// default handling runs.
		if ( keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			if(type==1||type==2){
			   // 类型为1和2时不处理返回键
			}else{
			    finish();
			}
		}else{
			 return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// For a URL containing Login.aspx, the back history is cleared before loading, so
			// earlier pages cannot be returned to with back.
			if (url.contains("Login.aspx")) {
				view.clearHistory();
			}
			// The URL is loaded in this same view, which keeps links out of an external browser.
			view.loadUrl(url);
			return false;
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				super.onPageStarted(view, url, favicon);
				if (dialog == null) {
					dialog = new MyProgressDialog(Html5ShowActivity.this);
					dialog.setMessage("加载中");
				}
				dialog.show();
				
				// For type 1 and 2, a worker thread also dismisses the dialog after 1500 ms,
				// whether or not the page has finished loading.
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
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Set to null after dismissing, so the next page start creates a new dialog.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
	}
}
