// Stand-in for the Baidu push SDK's PushManager: there is no push cloud, so startWork answers at once
// with a bind broadcast to the app's own receiver, and deliverMessage lets a run push a message the
// same way. The ids are derived from the api key and the app's package, so they stay the same per app.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	/** Error code of a bind without an api key. */
	private static final int ERROR_NO_API_KEY = 10001;

	/**
	 * loginType is ignored and the key is always read as an api key, unlike the SDK, where another
	 * login type makes the third argument an access token.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_BIND);
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
		} else {
			UUID id = UUID.nameUUIDFromBytes((apiKey + "/" + context.getPackageName()).getBytes());
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushConstants.EXTRA_APP_ID, Long.toString(Math.abs(apiKey.hashCode() % 10000000L)));
			intent.putExtra(PushConstants.EXTRA_USER_ID, Long.toString(id.getMostSignificantBits() >>> 1));
			intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, Long.toString(id.getLeastSignificantBits() >>> 1));
		}
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis()));
		send(context, intent);
	}

	/** Delivers a pushed message (the text the app's onMessage parses) to the app's receiver. */
	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
		intent.putExtra(PushConstants.EXTRA_MESSAGE, message);
		intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
		send(context, intent);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
