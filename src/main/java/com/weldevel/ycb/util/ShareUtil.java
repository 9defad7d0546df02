package com.weldevel.ycb.util;

import android.content.Context;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareUtil  {
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	
	final int VERSION = 0x21020001;
	
	public ShareUtil(Context context) {
		this.api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
	}
	
	public boolean ISShareFirends(){
		int wxSdkVersion = api.getWXAppSupportAPI();
		// true only when the installed app reports an API level of at least VERSION.
		if (wxSdkVersion >= VERSION) {
			return true;
		} else {
			return false;
		}
	}
	
	public void share(View v){
	}
	
	private String buildTransaction(final String type) {
		// Current millis, prefixed by type when given, e.g. "img" plus millis; calls within one
		// millisecond repeat it.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
