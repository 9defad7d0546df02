/*
 * Hosts a side drawer whose entries swap one child activity at a time into a ViewFlipper through
 * the group's LocalActivityManager, starting with Cldw_activity and the drawer open. The share
 * button asks the current Cldw_activity for a screenshot and passes it a ScreenshotListener; that
 * callback closes the progress dialog and opens the social share panel with the image. Choosing a
 * car updates the static TabHostActivity.car and carsetting, saves the choice through
 * SaveConfigInfo and reloads the location view. Drawer entries are handled by their title text, so
 * the filtered titles array must stay in step with the adapter.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.DrawerlistAdapter;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.AnimationUtil;
import com.weldevel.ycb.util.ValueUtil;
import com.weldevel.ycb.ycms.Cldw_activity;
import com.weldevel.ycb.ycms.NewXcgj_activity;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

public class CarLocationSlideMenu extends ActivityGroup {
	private static final String TAG = "CarLocationSlideMenu";

	private DrawerLayout drawerLayout;
	private ListView drawerList;

	private String[] titles;

	private DrawerlistAdapter adapter;

	private ViewFlipper mainVf;

	private LocalActivityManager m_ActivityManager;
	
	private Button shareScreenBtn;
	
	private ProgressDialog ringProgressDialog;
	
	/**
	 * One share service is used by configPlatforms, setShareContent and shareToSocial, so content
	 * set for one screenshot stays in place until the next call replaces it.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Cldw_activity calls this with the saved picture path; the null check covers a callback
	 * arriving when no dialog was shown from the share button.
	 */
	private ScreenshotListener screenshotListener = new ScreenshotListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void screenShot(String picPath) {
			if(ringProgressDialog != null) {
				ringProgressDialog.dismiss();
				ringProgressDialog = null;
			}
			
			shareToSocial(picPath);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slidemenu_car_location);

		initalTop();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerList = (ListView) findViewById(R.id.left_drawer);

		titles = getResources().getStringArray(R.array.item_titles);

		// The filtered array replaces the field, so the adapter and displayASpecificFragment read
		// the same list and a clicked position names the right title.
		titles = determineView(titles, TabHostActivity.car.getTermSerial());

		adapter = new DrawerlistAdapter(toList(titles), this);

		drawerList.setAdapter(adapter);

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		drawerLayout.openDrawer(drawerList);

		mainVf = (ViewFlipper) findViewById(R.id.mainvf);

		m_ActivityManager = getLocalActivityManager();

		// Needs mainVf and m_ActivityManager assigned above, since it adds the first child through
		// them.
		setDefaultContent();
		
		shareScreenBtn = (Button) findViewById(R.id.shareScreen);
		// Shown at start because the default child is Cldw_activity, the only view that can be
		// shared.
		shareScreenBtn.setVisibility(View.VISIBLE);
		shareScreenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity curactivity = m_ActivityManager.getCurrentActivity();
			
				// Clicks while any other child is showing do nothing.
				if(curactivity instanceof Cldw_activity) {
					ringProgressDialog = ProgressDialog.show(CarLocationSlideMenu.this, "", "截屏分享...", true);
					// Not cancelable, so only the screenshot callback closes it.
					ringProgressDialog.setCancelable(false);
					
					Cldw_activity cldwAc = (Cldw_activity)curactivity;
					cldwAc.getScreenshotPic(screenshotListener);
				}
			}
		});
		
		configPlatforms();
	}

	private ArrayList<String> toList(String[] strs) {
		ArrayList<String> list = new ArrayList<String>();
		for (String s : strs) {
			list.add(s);
		}
		return list;
	}

	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		addWXPlatform();
	}
	
	/**
	 * Two handlers with the same id and secret: the second, with setToCircle(true), adds the
	 * WeChat moments target.
	 */
	private void addWXPlatform() {
		String appId = getResources().getString(R.string.wechat_appid);
		String appSecret =  getResources().getString(R.string.wechat_appSecret);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * Decodes the file once into a single UMImage and sets it on the WeChat, moments, Tencent
	 * Weibo and Sina content, so every platform shares the same picture.
	 */
	private void setShareContent(String imgPath) {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
    	UMImage localImage = new UMImage(CarLocationSlideMenu.this, BitmapFactory.decodeFile(imgPath));//Bitmap格式的图片

    	//微信
    	WeiXinShareContent weixinContent = new WeiXinShareContent();
    	weixinContent.setShareImage(localImage);
    	mController.setShareMedia(weixinContent);
    	
    	CircleShareContent circleMedia = new CircleShareContent();
    	circleMedia.setShareImage(localImage);
    	mController.setShareMedia(circleMedia);
    	
    	//腾讯微博
    	TencentWbShareContent tencent = new TencentWbShareContent();
    	tencent.setShareImage(localImage);
    	mController.setShareMedia(tencent);

        //新浪微博
    	SinaShareContent sinaContent = new SinaShareContent();
    	sinaContent.setShareImage(localImage);
    	mController.setShareMedia(sinaContent);
	}
	
	private void shareToSocial(String imgPath) {
		setShareContent(imgPath);
		
		// The share panel offers only these three platforms.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.TENCENT);
		mController.openShare(CarLocationSlideMenu.this, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Code 200 counts as success; -101 adds a short reason, and other codes show only
				// the number, for example "分享失败[-1] ".
				if(eCode == 200) {
					Toast.makeText(CarLocationSlideMenu.this, "分享成功.", Toast.LENGTH_SHORT).show();
				} else {
					String eMsg = "";
					if(eCode == -101){
						eMsg = "没有授权";
					}
					Toast.makeText(CarLocationSlideMenu.this,"分享失败[" + eCode + "] " +
							eMsg,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void enableShareScreenBtn(boolean ifEnable) {
		if(ifEnable) {
			shareScreenBtn.setVisibility(View.VISIBLE);
		} else {
			shareScreenBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * When is996Value holds, "车辆启停" and "电子围栏" are dropped; j moves only on kept titles, so 8
	 * titles become a 6-entry array in the same order. Otherwise the input array itself is
	 * returned.
	 */
	private String[] determineView(String[] titles, String tid) {
		String[] result = null;
		if (ValueUtil.is996Value(tid)) {
			result = new String[titles.length - 2];
			for (int i = 0, j = 0; i < titles.length; i++) {
				if (!titles[i].equals("车辆启停") && !titles[i].equals("电子围栏"))
					result[j++] = titles[i];
			}
		} else {
			result = titles;
		}
		return result;
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			view.setSelected(true);
			view.setPressed(true);
			selectItem(position);
		}
	}

	/**
	 * Every child is started under the id "", so each later start in changeToASpecificActivity
	 * targets the same slot in the activity manager.
	 */
	private void setDefaultContent() {
		Intent intent = new Intent(CarLocationSlideMenu.this,
				Cldw_activity.class);

		// "DisableTop" is also set whenever Cldw_activity is reloaded from the drawer or after a
		// car change.
		intent.putExtra("DisableTop", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Inserted at index 0 as the flipper's only child; changeToASpecificActivity relies on
		// that position.
		mainVf.addView(
				m_ActivityManager.startActivity("",
						intent).getDecorView(), 0);

		mainVf.setInAnimation(AnimationUtil.inFromRightAnimation());
		mainVf.setOutAnimation(AnimationUtil.outToLeftAnimation());
		mainVf.setDisplayedChild(0);

	}

	/**
	 * Back finishes the whole group, not just the child shown inside it.
	 */
	private void initalTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本:" + TabHostActivity.version);
	}

	/**
	 * Swaps the content first, then marks the entry checked and closes the drawer.
	 */
	private void selectItem(int position) {

		displayASpecificFragment(position);
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Matching by text keeps working after determineView removes entries; an unknown title changes
	 * nothing. Only "当前车辆" turns the share button back on, and "选择车辆" opens a dialog instead of
	 * swapping the child at once.
	 */
	private void displayASpecificFragment(int position) {
		if (titles[position].equals("当前车辆")) {
			enableShareScreenBtn(true);
			Intent intent = new Intent(CarLocationSlideMenu.this,
					Cldw_activity.class);
			intent.putExtra("DisableTop", true);
			changeToASpecificActivity(intent);
		} else if (titles[position].equals("轨迹回放")) {
			enableShareScreenBtn(false);
			Intent intent = new Intent(CarLocationSlideMenu.this,
					NewXcgj_activity.class);
			changeToASpecificActivity(intent);
		} else if (titles[position].equals("选择车辆")) {
			enableShareScreenBtn(false);
			initalCarNos();
		} else if (titles[position].equals("电子围栏")) {
			enableShareScreenBtn(false);
			Intent intent = new Intent(CarLocationSlideMenu.this,
					CircleFenceActivity.class);
			changeToASpecificActivity(intent);
		} else if (titles[position].equals("车辆启停")) {
			enableShareScreenBtn(false);
			Intent intent = new Intent(CarLocationSlideMenu.this,
					ElectroActivityControl.class);
			changeToASpecificActivity(intent);
		} else if (titles[position].equals("隐身模式")) {
			enableShareScreenBtn(false);
			Intent intent = new Intent(CarLocationSlideMenu.this,
					PathRecordControlActivity.class);
			changeToASpecificActivity(intent);
		} else if (titles[position].equals("导航找车")) {
			enableShareScreenBtn(false);
			Intent intent = new Intent(CarLocationSlideMenu.this,
					NaviToMyCurCar.class);
			changeToASpecificActivity(intent);
		} else if (titles[position].equals("查看所有车辆")) {
			enableShareScreenBtn(false);
			Intent intent = new Intent(CarLocationSlideMenu.this,
					GetAllLocActivity.class);
			changeToASpecificActivity(intent);
		}
	}

	private void changeToASpecificActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Removing the old view first keeps exactly one child, so setDisplayedChild(0) always
		// shows the new activity.
		mainVf.removeViewAt(0);
		mainVf.addView(
				m_ActivityManager.startActivity("",
						intent).getDecorView(), 0);
		mainVf.setInAnimation(AnimationUtil.inFromRightAnimation());
		mainVf.setOutAnimation(AnimationUtil.outToLeftAnimation());
		mainVf.setDisplayedChild(0);
	}

	/**
	 * Car numbers are built in the same order as TabHostActivity.cars, so a dialog row index maps
	 * straight back to a car. The preselected row is the index saved for the login user name read
	 * from "GlobalConficFileName".
	 */
	private void initalCarNos() {
		String[] carNos = null;
		int index = 0;

		if (TabHostActivity.cars.size() > 0) {
			carNos = new String[TabHostActivity.cars.size()];
			for (int i = 0; i < TabHostActivity.cars.size(); i++) {
				UserCarsEntity uc = TabHostActivity.cars.get(i);
				carNos[i] = uc.getCarNo();
			}
			SharedPreferences preference = getSharedPreferences(
					"GlobalConficFileName", Context.MODE_PRIVATE);
			String userName = preference.getString("LoginUserName", "");
			SaveConfigInfo sf = new SaveConfigInfo(CarLocationSlideMenu.this,
					userName);
			index = sf.getSelectedIndex();

			changeCar(carNos, index);
		} else {
			// With no cars the dialog is never opened.
			Toast.makeText(this, "你未绑定车辆", Toast.LENGTH_SHORT).show();
		}
	}

	private void changeCar(String[] carNos, int index) {
		try {
			new AlertDialog.Builder(this)
					.setTitle("选择车辆")
					.setSingleChoiceItems(carNos, index,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int li) {

									// Negative row values are skipped, but the dialog is still
									// dismissed below.
									if (li >= 0) {
										// The chosen car is stored only when a car was already
										// set, and its serial, row index and car number are saved
										// for this user.
										if (TabHostActivity.car != null) {
											TabHostActivity.car = TabHostActivity.cars
													.get(li);

											SharedPreferences preference = getSharedPreferences(
													"GlobalConficFileName",
													Context.MODE_PRIVATE);
											String userName = preference
													.getString("LoginUserName",
															"");
											SaveConfigInfo save = new SaveConfigInfo(
													CarLocationSlideMenu.this,
													userName);
											save.saveTid(TabHostActivity.car
													.getTermSerial());
											save.saveSelectedIndex(li);
											save.saveCarNo(TabHostActivity.car
													.getCarNo());
										}
										if (TabHostActivity.carsetting != null) {
											// carsettings is read with the same row index as cars,
											// so both lists must share one order.
											TabHostActivity.carsetting = TabHostActivity.carsettings
													.get(li);
										}
										
										// Reloads the location view so it shows the newly chosen
										// car.
										Intent intent = new Intent(CarLocationSlideMenu.this,
												Cldw_activity.class);
										intent.putExtra("DisableTop", true);
										changeToASpecificActivity(intent);
									}

									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		} catch (Exception ex) {
			// Any failure while building or showing the dialog is printed and ignored, leaving the
			// current view in place.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Implemented above and handed to Cldw_activity.getScreenshotPic, which reports the saved
	 * image path through screenShot.
	 */
	public interface ScreenshotListener {
		public void screenShot(String picPath);
	}
}
