/*
 * Shows a web page in a full-screen WebView: the URL comes from the launching intent's "URLKey"
 * extra, JavaScript is enabled, and the inherited intalTop sets up the title bar.
 */
package com.weldevel.ycb.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.ycms.BaseActivity;

public class SimpleWebView extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_simple); 
		
		intalTop();

		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		loadUrl(webView, getIntent().getStringExtra("URLKey"));
	}

	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
