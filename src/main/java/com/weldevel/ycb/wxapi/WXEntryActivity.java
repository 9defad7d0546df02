/*
 * Adds nothing to WXCallbackActivity; all callback handling is inherited from it.
 */
package com.weldevel.ycb.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
}
