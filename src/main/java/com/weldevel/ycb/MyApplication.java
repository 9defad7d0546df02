/*
 * Holds application-wide setup and shared state: onCreate starts crash reporting, the map SDK,
 * leak detection and a location client, and public fields hold location, advert, weather and
 * WebView data for screens that reach this object. Activities register through addActivity so that
 * removeAllActivity can finish each of them. startLoc runs a separate one-shot location request:
 * it keeps the caller's LocationCallBack, and the inner listener hands the first non-null position
 * to that callback and then stops the client.
 */
package com.weldevel.ycb;

import android.app.Activity;
import android.webkit.WebView;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.weldevel.ycb.entity.ADVEntity;
import com.weldevel.ycb.entity.BaiduLBSLocationEntity;
import com.weldevel.ycb.entity.BaiduWeatherEntity;
import com.squareup.leakcanary.LeakCanary;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "https://collector.tracepot.com/YOUR_APP_ID ")
public class MyApplication extends FrontiaApplication {
    /**
     * Filled by addActivity and walked by removeAllActivity; it holds every registered activity in
     * push order.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();

    private String TAG = "MyApplication";
    public BaiduLBSLocationEntity blocation;
    public List<ADVEntity> ADVs;
    public List<ADVEntity> ADVsText;

    public List<BaiduWeatherEntity> weathers;

    public boolean flagCity;
    public String currentCity;
    public LocationClient mLocationClient;
    public MyLocationListenner myListener;

    public String[] nicks;
    public WebView myTabWebVeiw1;
    public WebView myTabWebVeiw2;

    public final static int NETWORK_TYPE_UNKNOWN = 0;// 未知
    public final static int NETWORK_TYPE_GPRS = 1;
    public final static int NETWORK_TYPE_EDGE = 2;
    public final static int NETWORK_TYPE_UMTS = 3;
    public final static int NETWORK_TYPE_CDMA = 4;
    public final static int NETWORK_TYPE_EVDO_0 = 5;
    public final static int NETWORK_TYPE_EVDO_A = 6;
    public final static int NETWORK_TYPE_1xRTT = 7;
    public final static int NETWORK_TYPE_HSDPA = 8;
    public final static int NETWORK_TYPE_HSUPA = 9;
    public final static int NETWORK_TYPE_HSPA = 10;
    public final static int NETWORK_TYPE_IDEN = 11;

    /**
     * Set by startLoc and read by the listener when a fix arrives; each later startLoc call
     * replaces it.
     */
    private LocationCallBack locCallBack;

    /**
     * Client used only for startLoc's requests, separate from mLocationClient started in onCreate;
     * it is kept so the next startLoc can stop it before making a new one.
     */
    private LocationClient mLocClient;

    @Override
    public void onCreate() {
        super.onCreate();

         // ACRA.init runs right after super.onCreate, so a crash in any later setup step is
         // already reported.
         ACRA.init(this);

        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(this);
        LeakCanary.install(this);

        // The weather page asks this client for the phone's city; requestLocation needs it started.
        blocation = new BaiduLBSLocationEntity();
        mLocationClient = new LocationClient(this);
        mLocationClient.start();
    }

    /**
     * 添加Activity到Stack
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * Finishes the activities in push order, oldest first, because the Stack iterator walks from
     * the bottom; the entries themselves stay in the stack afterwards.
     */
    public void removeAllActivity() {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            activity.finish();
        }
    }

    /**
     * Each call stops the earlier client, builds a new one and replaces the callback, so only the
     * most recent caller gets a position.
     */
    public void startLoc(LocationCallBack call) {
        locCallBack = call;
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // The listener reads the mLocClient field, not a local copy, so it stops whichever client
        // is current when a fix arrives.
        mLocClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        // Options are set before start, so the first request already uses GPS, the bd09ll
        // coordinate type and a scan span of 1000.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * Gets the position as a LatLng built from the fix's latitude and longitude.
     */
    public interface LocationCallBack {
        void dealWithTheLatLng(LatLng ll);
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and the client keeps running; the first non-null fix goes to
            // the callback, and then the client is stopped, so one request normally yields one
            // position.
            if (location != null) {

                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                locCallBack.dealWithTheLatLng(ll);
                mLocClient.stop();
            }

        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


}
