// Stand-in for the Baidu Frontia SDK's push receiver base class (util/push/MyPushMessageReceiver):
// turns the broadcasts of the push stand-in (see PushConstants, PushManager) into its callbacks.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String TAG = "FrontiaPushMessageReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the bind, message and notification-click actions are dispatched, so onUnbind and
		// the tag callbacks are never called in this stub, unlike the SDK, which calls them after
		// the matching unbind and tag requests.
		if (PushConstants.ACTION_BIND.equals(action)) {
			onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0),
					intent.getStringExtra(PushConstants.EXTRA_APP_ID),
					intent.getStringExtra(PushConstants.EXTRA_USER_ID),
					intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID),
					intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID));
		} else if (PushConstants.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_MESSAGE),
					intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
		} else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_TITLE),
					intent.getStringExtra(PushConstants.EXTRA_DESCRIPTION),
					intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
