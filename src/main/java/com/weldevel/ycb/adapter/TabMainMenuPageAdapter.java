/*
 * Feeds a ViewPager with a fixed list of prebuilt page views and fills each page with data the
 * first time it is instantiated. Page 0 shows the current city and a four-day weather forecast
 * taken from the weathers list held in MyApplication; every later page shows one ad image from
 * MyApplication's ADVs list and opens WebViewActivity with that ad's content URL when tapped.
 * Weather is fetched with HttpThread, and the reply comes back to handler, which parses it, stores
 * it in MyApplication.weathers and rebinds the page-0 widgets. State shared with the rest of the
 * app lives in MyApplication: currentCity, weathers, ADVs, blocation and mLocationClient. The
 * widget lookups must run before data binding, so a weather reply is only bound safely after page
 * 0 has been instantiated.
 */
package com.weldevel.ycb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.MyApplication;
import com.weldevel.ycb.R;
import com.weldevel.ycb.activity.CityList;
import com.weldevel.ycb.activity.WebViewActivity;
import com.weldevel.ycb.entity.ADVEntity;
import com.weldevel.ycb.entity.BaiduLBSLocationEntity;
import com.weldevel.ycb.entity.BaiduWeatherEntity;
import com.weldevel.ycb.util.BitmapCache;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.ImageFileCache;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.WeatherImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TabMainMenuPageAdapter extends PagerAdapter {
	
	/**
	 * Used both to reach MyApplication through getApplication() and to start CityList and
	 * WebViewActivity.
	 */
	private Activity acitivity;
	 
	private Context context;

	/**
	 * Position p of the pager is listView.get(p), and the same view object is returned as the page
	 * key, so this list must hold one distinct view per page.
	 */
	public List<View> listView;

	/**
	 * Ad images not found in the local file cache are loaded by NetworkImageView through this
	 * Volley queue, with BitmapCache as the in-memory cache behind mImageLoader.
	 */
	private RequestQueue mQueue;
	private BitmapCache imageCache; 
	private ImageLoader mImageLoader;
	
	private boolean flag0 = false; 
	private boolean flag1 = false; 
	private boolean flag2 = false; 
	private boolean flag3 = false; 
	private boolean flag4 = false; 
	private boolean flag5 = false; 
	
	/**
	 * One entry per page, set once that page's one-time setup has run; its length is fixed from
	 * listView in the constructor.
	 */
	private boolean[] flags;
	/**
	 * Becomes true once every ad page has been set up; it then stops any further ad setup in
	 * instantiateItemSub.
	 */
	private boolean flag = false;
	private int count = 0;

	public TabMainMenuPageAdapter(List<View> listView, Activity acitivity, Context context) {
		this.listView = listView;
		this.acitivity = acitivity;
		this.context = context;
        mQueue = Volley.newRequestQueue(context);
        imageCache = new BitmapCache();
        mImageLoader = new ImageLoader(mQueue, imageCache);

        // Sized at construction, so pages added to listView afterwards would index past the end of
        // flags.
        flags = new boolean[listView.size()];
	}

	public int getCount() {

		return listView.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}
	
	/**
	 * Page 0 is gated by flags[0]. Every other page is gated by flag and marks flags[viewIndex].
	 */
	private void instantiateItemSub(int viewIndex){
		if(viewIndex == 0){
			if(!flags[0]){
				flags[0] = true;
				initViewWeater(listView.get(viewIndex));
				// Binds whatever forecast is already cached; with none, only the city label is
				// filled.
				initDataWeather();
				List<BaiduWeatherEntity> list = ((MyApplication)acitivity.getApplication()).weathers;
				if(list == null || list.size() == 0){
					String city = ((MyApplication)acitivity.getApplication()).currentCity;
					// With no city known, a location fix is requested; MyLocationListenerInAdapter
					// later writes the city and may fetch weather.
					if(city == null || city.equals("")){
						((MyApplication)acitivity.getApplication()).mLocationClient.registerLocationListener(new MyLocationListenerInAdapter()); 
						((MyApplication)acitivity.getApplication()).mLocationClient.requestLocation(); 
					}
			    	// currentCity is then overwritten by the saved "currentCity" preference from
			    	// "lastlocation", or a fixed default city, even when a city was already set,
			    	// so the request below never waits for the location fix.
			    	SharedPreferences autologin = context.getSharedPreferences("lastlocation", Context.MODE_PRIVATE);
			    	((MyApplication)acitivity.getApplication()).currentCity = autologin.getString("currentCity", "深圳");
					// Asynchronous; the reply is handled in case 0 of handler, which fills the
					// page-0 widgets.
					this.weather();
					Log.e("http get",  "gogogogogogo");
				}
			}
		}else {
			if(!flag){
				// flag turns true once the flags of all ad pages are true. After that, no further
				// ad page is set up.
				flags[viewIndex] = true;
				// Example with four pages: after pages 1 and 2 are set up, flags is {?, true,
				// true, false}; the loop breaks at i = 3 and flag stays false. Once page 3 is set
				// up, all of indices 1 to 3 are true and flag becomes true.
				for(int i = 1;i < flags.length;i++){
					if(flags[i] == false){
						flag = false;
						break;
					}
					flag = true;
				}
				
				this.count++;
				// Page positions are shifted by one against the ad list: position 2, for example,
				// shows ADVs entry 1, because position 0 is the weather page.
				initViewAdvDy(listView.get(viewIndex), viewIndex-1);
				Log.e("http get",  "don't do that ok?");
			}
		
			if(!flag1 || !flag2 || !flag3 || !flag4 || flag5){
				return ;
			}
			
		}
	}

	/**
	 * Adds the page view at index 0 of the container, runs its one-time setup through
	 * instantiateItemSub, and returns the view itself as the page key.
	 */
	public Object instantiateItem(View container, int position) {
		Log.e("http get",  "instand");
		((ViewPager) container).addView(listView.get(position), 0);
		
		this.instantiateItemSub(position);
		
		switch(position + 1000){
		case 0:
			if(!flag0){
				flag0 = true;
				initViewWeater(listView.get(position));
				initDataWeather();
				List<BaiduWeatherEntity> list = ((MyApplication)acitivity.getApplication()).weathers;
				if(list == null || list.size() == 0){
					String city = ((MyApplication)acitivity.getApplication()).currentCity;
					if(city == null || city.equals("")){
						((MyApplication)acitivity.getApplication()).mLocationClient.registerLocationListener(new MyLocationListenerInAdapter()); 
						((MyApplication)acitivity.getApplication()).mLocationClient.requestLocation(); 
					}
			    	SharedPreferences autologin = context.getSharedPreferences("lastlocation", Context.MODE_PRIVATE);
			    	((MyApplication)acitivity.getApplication()).currentCity = autologin.getString("currentCity", "深圳");
					this.weather();
					Log.e("http get",  "gogogogogogo");
				}
			}
			break;
		case 1:
			if(!flag1){
				flag1 = true;
				initViewImage(listView.get(position));
				initDataImage();
			}
			break;
		case 2:
			if(!flag2){ 
				flag2 = true;
				initViewAdv(listView.get(position));
				initDataAdv();
			}
			break;
		case 3:
			if(!flag3){
				flag3 = true;
				initViewAdvDy(listView.get(position), 2);
			}
			break;
		case 4:
			if(!flag4){
				flag4 = true;
				initViewAdvDy(listView.get(position), 3);
			}
			break;
		case 5:
			if(!flag4){
				flag4 = true;
				initViewAdvDy(listView.get(position), 4);
			}
			break;
		case 22:
			if(!flag2){
				flag2 = true;
				initViewOil(listView.get(position));
			}
			break;
		}

		return listView.get(position);
	}

	/**
	 * Only removes the view; its flags entry stays set, so when the page is added again it is not
	 * set up again and keeps the content its widgets already hold.
	 */
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(listView.get(position));

	}
	
	/**
	 * Re-fetches weather for the current currentCity; the reply rebinds the page-0 widgets, so
	 * page 0 must have been instantiated first.
	 */
	public void refresh(){
		this.weather();
		Log.e("http get", "adapter refresh");
	}
	
	/**
	 * Index 0 is today and 1 to 3 are the next three days. Only days 1 to 3 have date views filled
	 * from data; today's date comes from the device clock in initViewWeater.
	 */
	private TextView tvChangeCity,tvWeather0,tvWeather1,tvWeather2,tvWeather3;
	private	TextView tvTemp0,tvTemp1, tvTemp2,tvTemp3;
	private	TextView tvWind0,tvWind1,tvWind2,tvWind3;
	private	TextView tvDate1,tvDate2,tvDate3;
	private ImageView ivWeather0,ivWeather1,ivWeather2,ivWeather3;
	private NetworkImageView nivWeather0,nivWeather1,nivWeather2,nivWeather3;
	
	/**
	 * Must run on the page-0 view before initDataWeather, which writes into the fields set here.
	 */
	private void initViewWeater(View view){
		tvChangeCity = (TextView)view.findViewById(R.id.tv_viewpage_weather_change);
		
		tvWeather0 = (TextView)view.findViewById(R.id.tv_viewpage_weather_weather0);
		tvTemp0 = (TextView)view.findViewById(R.id.tv_viewpage_weather_temp0);
		tvWind0 = (TextView)view.findViewById(R.id.tv_viewpage_weather_wind0);

		tvWeather1 = (TextView)view.findViewById(R.id.tv_viewpage_weather_weather1);
		tvTemp1 = (TextView)view.findViewById(R.id.tv_viewpage_weather_temp1);
		tvWind1 = (TextView)view.findViewById(R.id.tv_viewpage_weather_wind1);

		tvDate1 = (TextView)view.findViewById(R.id.tv_viewpage_weather_date1);

		tvWeather2 = (TextView)view.findViewById(R.id.tv_viewpage_weather_weather2);
		tvTemp2 = (TextView)view.findViewById(R.id.tv_viewpage_weather_temp2);
		tvWind2 = (TextView)view.findViewById(R.id.tv_viewpage_weather_wind2);
		tvDate2 = (TextView)view.findViewById(R.id.tv_viewpage_weather_date2);
		
		tvWeather3 = (TextView)view.findViewById(R.id.tv_viewpage_weather_weather3);
		tvTemp3 = (TextView)view.findViewById(R.id.tv_viewpage_weather_temp3);
		tvWind3 = (TextView)view.findViewById(R.id.tv_viewpage_weather_wind3);
		tvDate3 = (TextView)view.findViewById(R.id.tv_viewpage_weather_date3);

		ivWeather0 = (ImageView)view.findViewById(R.id.img_viewpage_weather_weather0);
		ivWeather1 = (ImageView)view.findViewById(R.id.img_viewpage_weather_weather1);
		ivWeather2 = (ImageView)view.findViewById(R.id.img_viewpage_weather_weather2);
		ivWeather3 = (ImageView)view.findViewById(R.id.img_viewpage_weather_weather3);
		
		nivWeather0 = (NetworkImageView)view.findViewById(R.id.nimg_viewpage_weather_weather0);
		nivWeather1 = (NetworkImageView)view.findViewById(R.id.nimg_viewpage_weather_weather1);
		nivWeather2 = (NetworkImageView)view.findViewById(R.id.nimg_viewpage_weather_weather2);
		nivWeather3 = (NetworkImageView)view.findViewById(R.id.nimg_viewpage_weather_weather3);
		
		// Tapping the city row opens CityList; initDataWeather also puts the same action on the
		// city text.
		view.findViewById(R.id.linear_viewpage_weather_city).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(acitivity,CityList.class);
				acitivity.startActivity(intent);
			}
		});

		TextView tvDate0 = (TextView)view.findViewById(R.id.tv_viewpage_weather_day0);
		// With the pattern letter y repeated a number of times other than two, SimpleDateFormat
		// prints the full year, so "yyy" gives the same year as "yyyy".
		tvDate0.setText(new SimpleDateFormat("yyy年MM月dd日").format(new Date()));
	}
	/**
	 * Reads only the first entry of weathers and expects its weather_data to hold at least four
	 * days; fewer would throw IndexOutOfBoundsException at the first missing get.
	 */
	private void initDataWeather(){
		// Set on every call, even when no forecast is cached.
		tvChangeCity.setText(((MyApplication)acitivity.getApplication()).currentCity);
		List<BaiduWeatherEntity> list = ((MyApplication)acitivity.getApplication()).weathers;
		if(list != null && list.size() > 0){
			tvWeather0.setText(list.get(0).getWeather_data().get(0).getWeather());
			tvTemp0.setText(list.get(0).getWeather_data().get(0).getTemperature());
			tvWind0.setText(list.get(0).getWeather_data().get(0).getWind());

			tvWeather1.setText(list.get(0).getWeather_data().get(1).getWeather());
			tvTemp1.setText(list.get(0).getWeather_data().get(1).getTemperature());
			tvWind1.setText(list.get(0).getWeather_data().get(1).getWind());
			tvDate1.setText(list.get(0).getWeather_data().get(1).getDate());
			
			tvWeather2.setText(list.get(0).getWeather_data().get(2).getWeather());
			tvTemp2.setText(list.get(0).getWeather_data().get(2).getTemperature());
			tvWind2.setText(list.get(0).getWeather_data().get(2).getWind());
			tvDate2.setText(list.get(0).getWeather_data().get(2).getDate());
			
			tvWeather3.setText(list.get(0).getWeather_data().get(3).getWeather());
			tvTemp3.setText(list.get(0).getWeather_data().get(3).getTemperature());
			tvWind3.setText(list.get(0).getWeather_data().get(3).getWind());
			tvDate3.setText(list.get(0).getWeather_data().get(3).getDate());

			// Icons are resolved from the file name of the day picture URL; repeated names reuse the resolved ID
			String path = list.get(0).getWeather_data().get(0).getDayPictureUrl();
			// Keeps the text after the last '/': "a/b/sun.png" gives "sun.png". If there is no
			// '/', lastIndexOf returns -1 and the whole string is kept.
			String pic = path.substring(path.lastIndexOf("/") + 1);
			// The local drawable view is shown and the network view hidden, so the forecast icons
			// never load over the network.
			ivWeather0.setVisibility(View.VISIBLE);
			nivWeather0.setVisibility(View.GONE);
			int picID0 = WeatherImageUtil.getBaiduWeatherRID(pic);
			ivWeather0.setImageResource(picID0);
			
			path = list.get(0).getWeather_data().get(1).getDayPictureUrl();
			String pic1 = path.substring(path.lastIndexOf("/") + 1);
			int picID1;
			// File names are compared ignoring case, so "Sun.png" and "sun.png" share one resolved
			// ID.
			if(pic1.equalsIgnoreCase(pic)){
				picID1 = picID0;
			}else{
				picID1 = WeatherImageUtil.getBaiduWeatherRID(pic1);
			}
			ivWeather1.setVisibility(View.VISIBLE);
			nivWeather1.setVisibility(View.GONE);
			ivWeather1.setImageResource(picID1);
			
			path = list.get(0).getWeather_data().get(2).getDayPictureUrl();
			String pic2 = path.substring(path.lastIndexOf("/") + 1);
			int picID2;
			if(pic2.equalsIgnoreCase(pic)){
				picID2 = picID0;
			}else if(pic2.equalsIgnoreCase(pic1)){
				picID2 = picID1;
			}else{
				picID2 = WeatherImageUtil.getBaiduWeatherRID(pic2);
			}
			ivWeather2.setVisibility(View.VISIBLE);
			nivWeather2.setVisibility(View.GONE);
			ivWeather2.setImageResource(picID2);
			
			path = list.get(0).getWeather_data().get(3).getDayPictureUrl();
			String pic3 = path.substring(path.lastIndexOf("/") + 1);
			int picID3;
			if(pic3.equalsIgnoreCase(pic)){
				picID3 = picID0;
			}else if(pic3.equalsIgnoreCase(pic1)){
				picID3 = picID1;
			}else if(pic3.equalsIgnoreCase(pic2)){
				picID3 = picID2;
			}else{
				picID3 = WeatherImageUtil.getBaiduWeatherRID(pic3);
			}
			ivWeather3.setVisibility(View.VISIBLE);
			nivWeather3.setVisibility(View.GONE);
			ivWeather3.setImageResource(picID3);
		}
		
		// Set again on each call, replacing the previous listener on the same view.
		tvChangeCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(acitivity,CityList.class);
				acitivity.startActivity(intent);
			}
		});
	}
	
	

	
	private TextView tvOil90, tvOil93,tvOil97,tvOil0;
	/**
	 * Must run before initDataOil, which writes into these four fields.
	 */
	private void initViewOil(View view){
		tvOil90 = (TextView)view.findViewById(R.id.tv_viewpage_oil_price_90);
		tvOil93 = (TextView)view.findViewById(R.id.tv_viewpage_oil_price_93);
		tvOil97 = (TextView)view.findViewById(R.id.tv_viewpage_oil_price_97);
		tvOil0 = (TextView)view.findViewById(R.id.tv_viewpage_oil_price_0);
	}
	
	/**
	 * Called from case 1 of handler when the oil reply reports ResultFlag 0; it blanks all four
	 * price fields.
	 */
	private void initDataOil(){
		tvOil90.setText("");
		tvOil93.setText("");
		tvOil97.setText("");
		tvOil0.setText("");

	}
	

	private ImageView ivImage;
	private NetworkImageView nivImage;
	private void initViewImage(View view){
		ivImage = (ImageView)view.findViewById(R.id.iv_viewpage_image);
		nivImage= (NetworkImageView)view.findViewById(R.id.niv_viewpage_image);
	}
	
	/**
	 * Shows ADVs entry 0 on the image page. A URL starting with "/" is treated as server-relative
	 * and prefixed with the server_url string resource; for example, "/img/a.png" becomes
	 * server_url + "/img/a.png". Any other URL is used as it is.
	 */
	private void initDataImage(){
		List<ADVEntity> list = ((MyApplication)acitivity.getApplication()).ADVs;
		if(list != null && list.size() > 0){
			String path;
			if(!list.get(0).getTitleImgUrl().startsWith("/")){
				path = list.get(0).getTitleImgUrl();
			}else{
				path = context.getResources().getString(R.string.server_url) + list.get(0).getTitleImgUrl();
			}
			
			final String contentUrl;
			if(!list.get(0).getContentUrl().startsWith("/")){
				contentUrl = list.get(0).getContentUrl();
			}else{
				contentUrl = context.getResources().getString(R.string.server_url) + list.get(0).getContentUrl();
			}

			// When the file cache returns a bitmap it is shown directly; when it returns null, the
			// network view loads the image through mImageLoader. Only the visible view gets the
			// click listener.
			ImageFileCache fileCache = new ImageFileCache();
			Bitmap result = fileCache.getImageBitmap(path);
			if(result == null){
				Log.e("http get",  "image result is null, downloading will begin");
				nivImage.setTag("url");
				nivImage.setImageUrl(path, mImageLoader);
				ivImage.setVisibility(View.GONE);
				nivImage.setVisibility(View.VISIBLE);
				nivImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// WebViewActivity receives the resolved content URL under the "url" extra.
						Intent intent = new Intent(acitivity.getApplicationContext(),WebViewActivity.class);
						intent.putExtra("url", contentUrl);
						acitivity.startActivity(intent);
					}
				});
			}else{
				Log.e("http get",  "image result is not null, use local resource");
				ivImage.setImageBitmap(result);
				nivImage.setVisibility(View.GONE);
				ivImage.setVisibility(View.VISIBLE);
				ivImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(acitivity.getApplicationContext(),WebViewActivity.class);
						intent.putExtra("url", contentUrl);
						acitivity.startActivity(intent);
					}
				});
			}
		}
		
	}
	
	
	private ImageView ivAdv;
	private NetworkImageView nivAdv;
	private void initViewAdv(View view){
		ivAdv = (ImageView)view.findViewById(R.id.iv_viewpage_adv);
		nivAdv= (NetworkImageView)view.findViewById(R.id.niv_viewpage_adv);
	}
	
	/**
	 * Same as initDataImage but for ADVs entry 1, so at least two ads are needed; with fewer, the
	 * page is left as laid out.
	 */
	private void initDataAdv(){
		List<ADVEntity> list = ((MyApplication)acitivity.getApplication()).ADVs;
		if(list != null && list.size() > 1){
			String path;
			if(!list.get(1).getTitleImgUrl().startsWith("/")){
				path = list.get(1).getTitleImgUrl();
			}else{
				path = context.getResources().getString(R.string.server_url) + list.get(1).getTitleImgUrl();
			}
			
			final String contentUrl;
			if(!list.get(1).getContentUrl().startsWith("/")){
				contentUrl = list.get(1).getContentUrl();
			}else{
				contentUrl = context.getResources().getString(R.string.server_url) + list.get(1).getContentUrl();
			}
			
			ImageFileCache fileCache = new ImageFileCache();
			Bitmap result = fileCache.getImageBitmap(path);
			if(result == null){
				Log.e("http get",  "image result is null, downloading will begin");
				nivAdv.setTag("url");
				nivAdv.setImageUrl(path, mImageLoader);
				ivAdv.setVisibility(View.GONE);
				nivAdv.setVisibility(View.VISIBLE);
				nivAdv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(acitivity.getApplicationContext(),WebViewActivity.class);
						intent.putExtra("url", contentUrl);
						acitivity.startActivity(intent);
					}
				});
			}else{
				Log.e("http get",  "image result is not null, use local resource");
				ivAdv.setImageBitmap(result);
				nivAdv.setVisibility(View.GONE);
				ivAdv.setVisibility(View.VISIBLE);
				ivAdv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(acitivity.getApplicationContext(),WebViewActivity.class);
						intent.putExtra("url", contentUrl);
						acitivity.startActivity(intent);
					}
				});
			}
		}
	}
	
	/**
	 * Same display rule as initDataAdv for an arbitrary ADVs index. Widgets are looked up locally
	 * in the given page view, so each ad page keeps its own views, but that view must contain
	 * iv_viewpage_adv and niv_viewpage_adv. When the list has no entry at index, the page is left
	 * untouched.
	 */
	private void initViewAdvDy(View view, int index){
		ImageView ivAdv = (ImageView)view.findViewById(R.id.iv_viewpage_adv);
		NetworkImageView nivAdv= (NetworkImageView)view.findViewById(R.id.niv_viewpage_adv);
		
		List<ADVEntity> list = ((MyApplication)acitivity.getApplication()).ADVs;
		if(list != null && list.size() > index){
			String path;
			if(!list.get(index).getTitleImgUrl().startsWith("/")){
				path = list.get(index).getTitleImgUrl();
			}else{
				path = context.getResources().getString(R.string.server_url) + list.get(index).getTitleImgUrl();
			}
			
			final String contentUrl;
			if(!list.get(index).getContentUrl().startsWith("/")){
				contentUrl = list.get(index).getContentUrl();
			}else{
				contentUrl = context.getResources().getString(R.string.server_url) + list.get(index).getContentUrl();
			}
			
			ImageFileCache fileCache = new ImageFileCache();
			Bitmap result = fileCache.getImageBitmap(path);
			if(result == null){
				Log.e("http get",  "image result is null, downloading will begin");
				nivAdv.setTag("url");
				nivAdv.setImageUrl(path, mImageLoader);
				ivAdv.setVisibility(View.GONE);
				nivAdv.setVisibility(View.VISIBLE);
				nivAdv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(acitivity.getApplicationContext(),WebViewActivity.class);
						intent.putExtra("url", contentUrl);
						acitivity.startActivity(intent);
					}
				});
			}else{
				Log.e("http get",  "image result is not null, use local resource");
				ivAdv.setImageBitmap(result);
				nivAdv.setVisibility(View.GONE);
				ivAdv.setVisibility(View.VISIBLE);
				ivAdv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(acitivity.getApplicationContext(),WebViewActivity.class);
						intent.putExtra("url", contentUrl);
						acitivity.startActivity(intent);
					}
				});
			}
		}
	}
	

	/**
	 * Registered on the shared location client only when page 0 is set up with no city known.
	 */
	public class MyLocationListenerInAdapter implements BDLocationListener {  
		  
	    @Override  
	    public void onReceiveLocation(BDLocation location) {  
			// A failed request brings no city: the saved one stays.
			if(location.getCity() == null || location.getCity().equals("")){
				return;
			}
			// The city is written both into the shared blocation entity and into currentCity,
			// which is the value weather() sends.
			BaiduLBSLocationEntity blocation = ((MyApplication)acitivity.getApplication()).blocation;
	        blocation.setCity(location.getCity());
	        Log.e("http get", blocation.getCity() + "  " );
	        ((MyApplication)acitivity.getApplication()).currentCity = blocation.getCity();
			List<BaiduWeatherEntity> list = ((MyApplication)acitivity.getApplication()).weathers;
			// Fetches only when weathers is null; an empty list does not trigger a request here.
			if(list == null){
				TabMainMenuPageAdapter.this.weather();
			}
	    }  
	  
	    @Override 
	    public void onReceivePoi(BDLocation poiLocation) {  
	    }  
	      
	}  

	/**
	 * Asks for a new fix only when the shared location client is already started; otherwise it
	 * does nothing.
	 */
	private void getLBSLocation(){
		if(((MyApplication)acitivity.getApplication()).mLocationClient.isStarted()){
			((MyApplication)acitivity.getApplication()).mLocationClient.requestLocation();
		}
		

	}
	
	/**
	 * Sends location = currentCity, output = json and the ak key. What sign 0 matches case 0 of
	 * handler, where the weather reply is parsed.
	 */
	private void weather(){
		String namespace = "http://api.map.baidu.com/telematics/v3";
		String method = "weather";
		String endPoint = "http://api.map.baidu.com/telematics/v3";
		String[] params = new String[] { "location","output", "ak" };
		String[] values = new String[] {((MyApplication)acitivity.getApplication()).currentCity,  "json" ,"YOUR_BAIDU_AK"};  
		HttpThread hthread = new HttpThread(namespace, method, endPoint, handler, params, values,null);
		hthread.setType(2);
		hthread.setWhatSign(0);
		hthread.doStart(handler);
	}
	
	/**
	 * Uses what sign 1, which matches case 1 of handler.
	 */
	private void oil(){
		String namespace = "";
		String method = "";
		String endPoint = "";
		String[] params = new String[] { "location","output", "ak" };
		String[] values = new String[] {((MyApplication)acitivity.getApplication()).currentCity,  "json" ,"YOUR_BAIDU_AK"};  
		HttpThread hthread = new HttpThread(namespace, method, endPoint, handler, params, values,null);
		hthread.setWhatSign(1);
		hthread.doStart(handler);
	}
	
	/**
	 * A Handler built with no Looper argument binds to the thread that creates the adapter; since
	 * its cases update views, that must be the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The reply text arrives under the "result" key; the literal "timeout" marks a
				// request that got no response.
				String result = msg.getData().getString("result"); // message收到的信息在data中
				JSONTokener jsonParserFirst = new JSONTokener(result);
				// Starts at 2, so a timeout or a JSONException leaves it non-zero and nothing is
				// stored or bound.
				int resultType = 2;
				String resultMsg = "";
				try {
					if(!result.equals("timeout")){
						JSONObject entityFirst = (JSONObject) jsonParserFirst.nextValue();
						// An "error" value of 0 means success; "results" holds the JSON array text
						// that JsonUtil turns into a List of BaiduWeatherEntity through the
						// TypeToken.
						resultType = entityFirst.getInt("error");
						resultMsg = entityFirst.getString("results");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Replaces the app-wide forecast, so a page 0 set up later binds this list too,
				// and rebinds the current widgets at once.
				if (resultType == 0) {
					((MyApplication)acitivity.getApplication()).weathers = JsonUtil.jsonToList(resultMsg,  
					new TypeToken<List<BaiduWeatherEntity>>() {  
					}.getType());  
					TabMainMenuPageAdapter.this.initDataWeather();
				}
				break;
			case 1:
				String result1 = msg.getData().getString("result"); // message收到的信息在data中
				JSONTokener jsonParserFirst1 = new JSONTokener(result1);
				int resultType1 = 2;
				try {
					if(!result1.equals("timeout")){
						JSONObject entityFirst = (JSONObject) jsonParserFirst1.nextValue();
						// The oil reply reports success as ResultFlag 0, unlike the weather
						// reply's "error" field.
						resultType1 = entityFirst.getInt("ResultFlag");
						entityFirst.getString("ResultMsg");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (resultType1 == 0) 
					TabMainMenuPageAdapter.this.initDataOil();
				break;
			}
		}
	};
}
