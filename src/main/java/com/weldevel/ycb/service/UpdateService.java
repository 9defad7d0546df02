/*
 * Runs one update download per start request on its own thread. The thread fetches the update
 * description, takes the package address from it, streams the package to a file and keeps a single
 * notification showing the percentage. It ends by calling stopSelf with its own start id, so the
 * service stops only once the latest request has finished. Binding is not supported, and the
 * finished notification carries an install intent for the saved file.
 */
package com.weldevel.ycb.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.UpdateInfo;
import com.weldevel.ycb.util.ScreenshotTools;
import com.weldevel.ycb.util.UpdateUtil;

/**
 * Downloads the new version named in updateInfo.xml, showing the progress in a notification
 * titled with the extra "app_name"; tapping the finished notification opens the installer.
 */
public class UpdateService extends Service {
	/**
	 * Where MainActivity's version check reads the update description.
	 */
	private static final String UPDATE_INFO_URL = "http://www.carservice-update.example/updateInfo.xml";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// With no name given, both the notification title and the file name fall back to the
		// package name.
		String name = intent == null ? null : intent.getStringExtra("app_name");
		final String appName = name == null ? getPackageName() : name;
		new Thread() {
			public void run() {
				download(appName);
				stopSelf(startId);
			}
		}.start();
		// START_NOT_STICKY means that if the process is killed mid-download, the service is not
		// recreated, so the download is not restarted on its own.
		return START_NOT_STICKY;
	}

	private void download(String appName) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(appName)
				.setOngoing(true).setProgress(100, 0, true);
		nm.notify(NOTIFICATION_ID, builder.build());
		// FileOutputStream truncates, so an earlier appName.apk in the same directory is replaced.
		File apk = new File(ScreenshotTools.getAvailablePath(this), appName + ".apk");
		try {
			UpdateInfo info = new UpdateUtil(this).getUpdateInfo(open(
					UPDATE_INFO_URL).getInputStream());
			HttpURLConnection conn = open(info.getUrl());
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int length, done = 0, shown = -1;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
				done += length;
				// done * 100L is computed as a long because an int would overflow beyond about 21
				// MB. For example, 3,000,000 of 12,000,000 bytes gives 25. With an unknown length
				// (total -1) the bar stays indeterminate.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				// Posting only when the whole percent changes limits updates to about 101, instead
				// of one per 8 KB buffer.
				if (total > 0 && percent != shown) {
					shown = percent;
					nm.notify(NOTIFICATION_ID, builder.setProgress(100, percent, false)
							.setContentText(percent + "%").build());
				}
			}
			out.close();
			in.close();
			Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(
					Uri.fromFile(apk), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentText("下载完成").setContentIntent(
					PendingIntent.getActivity(this, 0, install,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} catch (Exception e) {
			e.printStackTrace();
			builder.setContentText("下载失败");
		}
		// Reached after both success and failure: the notification stops being ongoing, loses its
		// bar and is removed when tapped.
		nm.notify(NOTIFICATION_ID, builder.setOngoing(false).setProgress(0, 0, false)
				.setAutoCancel(true).build());
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Gives 5 s to connect and 30 s between reads. A timeout throws and ends with the failure
		// text.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		return conn;
	}
}
