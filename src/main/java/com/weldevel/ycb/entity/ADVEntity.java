/*
 * Holds one advertisement's two addresses as public fields that are filled by name and read
 * through the getters.
 */
package com.weldevel.ycb.entity;

/**
 * An advertisement page: the image shown and the page opened on a tap. A value starting with "/"
 * is relative to server_url.
 */
public class ADVEntity {
	public String getTitleImgUrl() {
		return TitleImgUrl;
	}

	public String getContentUrl() {
		return ContentUrl;
	}

	public String TitleImgUrl;
	public String ContentUrl;
}
