/*
 * Reads the installed app's version name and code from the package manager, and parses an update
 * description with a pull parser. getUpdateInfo walks every event up to the end of the document.
 * It fills an UpdateInfo from the four tags it knows and skips all others.
 */
package com.weldevel.ycb.util;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import android.content.Context;
import android.util.Xml;

import com.weldevel.ycb.entity.UpdateInfo;

/**
 * The installed version, and the update description read from updateInfo.xml.
 */
public class UpdateUtil {
	private Context context;

	public UpdateUtil(Context context) {
		this.context = context;
	}

	public String getVersionName() throws Exception {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	public int getVersionCode() throws Exception {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionCode;
	}

	/**
	 * Reads the tags version, url, description and versionCode, at any depth, from UTF-8 XML. A
	 * versionCode that is not a number throws.
	 */
	public UpdateInfo getUpdateInfo(InputStream input) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "utf-8");
		UpdateInfo info = new UpdateInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// nextText moves the parser onto the end tag, so the following next() continues
				// after it. A repeated tag overwrites the earlier value.
				if (name.equals("version"))
					info.setVersion(parser.nextText());
				else if (name.equals("url"))
					info.setUrl(parser.nextText());
				else if (name.equals("description"))
					info.setDescription(parser.nextText());
				else if (name.equals("versionCode"))
					info.setVersionCode(Integer.valueOf(parser.nextText().trim()));
			}
			type = parser.next();
		}
		return info;
	}
}
