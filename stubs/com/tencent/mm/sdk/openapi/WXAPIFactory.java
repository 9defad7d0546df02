// Stand-in for the old WeChat SDK's factory. No WeChat app is installed here, so registering fails
// and the supported API level is 0.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return false;
			}

			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
