/*
 * A mutable holder that UpdateUtil.getUpdateInfo fills tag by tag. A tag missing from the XML
 * leaves its field null, or versionCode at 0, so readers must allow for those defaults.
 */
package com.weldevel.ycb.entity;

/**
 * The tags of updateInfo.xml: version, versionCode, url and description.
 */
public class UpdateInfo {
	private String version;
	private int versionCode;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
