// Stand-in for the Umeng share SDK's share configuration: the platforms offered (SSO sign-in does not happen).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms.clear();
		this.platforms.addAll(Arrays.asList(platforms));
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		this.platforms.removeAll(Arrays.asList(platforms));
	}
}
