/*
 * Extends the Baidu support map fragment to show one preset position. setLocationInfo stores a
 * JSON object with lat and Lon keys. Every onResume turns that object into a location marker and
 * pans the map there, so setLocationInfo must be called before the fragment resumes. Any failure,
 * including a location that was never set, is caught and printed, and the map stays where it was.
 */
package com.weldevel.ycb.fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class NewSupportMapFragment extends SupportMapFragment {
	
	private BaiduMap mBaiduMap;
	
	private JSONObject location;
	
	public void setLocationInfo(JSONObject location){
		this.location = location;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			MyLocationData locationData = generateMyLocationData(""+location.get("lat"),""+location.get("Lon"));
		
			// The map is fetched after super.onResume, so the parent fragment has already set it
			// up.
			mBaiduMap = super.getBaiduMap();
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap.setMyLocationData(locationData);
			//设置地图中心
			LatLng ll = new LatLng(Double.valueOf(""+location.get("lat")),Double.valueOf(""+location.get("Lon")));
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private  MyLocationData generateMyLocationData(String latitude,String longtitude){   
        return new MyLocationData.Builder()  
        .accuracy(100f).  
        direction(100f)  
        .latitude(Double.valueOf(latitude)).  
        longitude(Double.valueOf(longtitude)).build();   
     }
}
