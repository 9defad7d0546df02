/*
 * Creates a Weixin API handle for a fixed app id and reports whether the installed client's
 * supported API level reaches VERSION. It also opens a share panel that offers Weixin chat and
 * moments, carrying a screenshot of the activity that owns a given view, and shows a toast with
 * the result.
 */
package com.weldevel.ycb.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

public class ShareUtil  {
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	
	final int VERSION = 0x21020001;
	
	public ShareUtil(Context context) {
		this.api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
	}
	
	public boolean ISShareFirends(){
		int wxSdkVersion = api.getWXAppSupportAPI();
		// Returns true only when the level reported by the client is at least VERSION.
		if (wxSdkVersion >= VERSION) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Shares a screenshot of the screen that holds v to WeChat through the share panel. */
	public void share(View v){
		// The view must belong to an Activity; any other context makes this cast throw
		// ClassCastException.
		final Activity activity = (Activity) v.getContext();
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The screenshot is written to a file whose path is returned, then decoded back into a
		// bitmap for the share image.
		controller.setShareMedia(new UMImage(activity, BitmapFactory.decodeFile(ScreenshotTools.takeScreenShot(activity, activity))));
		controller.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		controller.openShare(activity, new SnsPostListener() {
			public void onStart() {
			}

			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// A code of 200 is shown as success; any other code appears inside the failure
				// message.
				Toast.makeText(activity, eCode == 200 ? "分享成功." : "分享失败[" + eCode + "]", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private String buildTransaction(final String type) {
		// Returns the current time in milliseconds as a string, prefixed with type when type is
		// not null, so the result changes from one millisecond to the next.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
