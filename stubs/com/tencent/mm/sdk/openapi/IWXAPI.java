// Stand-in for the old WeChat SDK's API handle: the two members the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** 0 when no WeChat app is installed. */
	int getWXAppSupportAPI();
}
