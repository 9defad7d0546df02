// Stand-in for the Umeng share SDK's share service. There is no share panel: openShare records the
// share (the first offered platform with the media set so far) and reports it done to the listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	/** The answer code of a finished share. */
	private static final int OK = 200;
	private final SocializeConfig config = new SocializeConfig();
	private final List<UMediaObject> media = new ArrayList<UMediaObject>();
	/** One entry per openShare: the platform it went to. */
	private final List<SHARE_MEDIA> shares = new ArrayList<SHARE_MEDIA>();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMediaObject object) {
		media.add(object);
	}

	public void openShare(Activity activity, final SnsPostListener listener) {
		final SHARE_MEDIA platform = config.platforms.isEmpty() ? null : config.platforms.get(0);
		shares.add(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(platform, OK, new SocializeEntity());
			}
		});
	}

	/** What a run can check: the media set and the platform of each share. */
	public List<UMediaObject> getShareMedia() {
		return media;
	}

	public List<SHARE_MEDIA> getShares() {
		return shares;
	}
}
