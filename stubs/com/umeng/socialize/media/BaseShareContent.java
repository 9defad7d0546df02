// Stand-in for the Umeng share SDK's per-platform share content: holds its image.
package com.umeng.socialize.media;

public abstract class BaseShareContent extends UMediaObject {
	public UMImage image;

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
