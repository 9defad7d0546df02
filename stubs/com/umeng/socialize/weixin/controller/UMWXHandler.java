// Stand-in for the Umeng share SDK's WeChat platform handler: holds the app id and whether it
// targets WeChat Moments; there is no WeChat app to register with.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	public final String appId;
	public boolean toCircle;
	public boolean added;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
