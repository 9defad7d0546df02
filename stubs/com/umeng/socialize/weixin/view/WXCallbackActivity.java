// Stand-in for the Umeng share SDK's WeChat callback screen (wxapi/WXEntryActivity): it has no UI
// and closes at once, as there is no WeChat reply to hand on.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
