/*
 * Obtains a location fix through the Baidu location client and saves province, city, district and
 * coordinates to app preferences. loadLocation starts the client when a network is available. The
 * listener stops the client on each result, then either stores the fix and notifies
 * LocationInterface, or retries. Retries, storing a success and stopLoaction all share the one
 * client field, which stopLoaction sets to null.
 */
package com.welrito.buytime.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;

/** 
 * 
 * @description 调用网络进行定位
 */
public class LocationUtil {
	/**
	 * Each LocationUtil has its own client, so its callbacks and stopLoaction stop only that one.
	 */
	private LocationClient mLocationClient;
	
	private Context context ;
	private final int MAX_LOCATION_COUNT = 4;
	/**
	 * Counts retries after null results and is never reset, so at most four retries are made over
	 * the object's whole life, across all loadLocation calls.
	 */
	private int hasLocatedCount = 0;
	private LocationInterface locationInterface = null;

	public LocationUtil(Context context) {
		this.context = context;
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new MyLocationListenner());
	}
	
	
	public void loadLocation(){
    	// Without a network, an offline request is made only if the client is already started;
    	// otherwise the call does nothing.
    	if (!NetworkUtils.isNetworkAvailable(context)) {
			if (mLocationClient!=null&& mLocationClient.isStarted()) {
				mLocationClient.requestOfflineLocation();
			}
		}else{
			doLocation();
		}
	}
	private void doLocation(){
    	setLocationOption();
    	mLocationClient.start();
	}

	private void setLocationOption(){
	    	LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			option.setProdName("buytime");
			option.setCoorType("gcj02");//返回的定位结果坐标类型为gcj02
			// Although periodic requests are set, the listener stops the client after each result,
			// so each start yields one result.
			option.setScanSpan(3000);//设置发起定位请求的间隔时间为3000ms
			option.setIsNeedAddress(true);//返回的定位结果包含地址信息
			
			mLocationClient.setLocOption(option);

	}
	
	
	private void locationSuccess(BDLocation location){
		if (mLocationClient != null)
			mLocationClient.stop();
		String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();
        double latitude = location.getLatitude();
        double longtitude = location.getLongitude();
        
        AppSharedPreferences app = AppSharedPreferences.getInstance();
        app.setStringValue("location_province", province);
        app.setStringValue("location_city", city);
        app.setStringValue("location_district", district);
        // Coordinates are stored as their String.valueOf text; for example, 31.23 is saved as
        // "31.23".
        app.setStringValue("location_latitude", String.valueOf(latitude));
        app.setStringValue("location_longtitude", String.valueOf(longtitude));
        
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\ncode : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		sb.append("\nprovince:");
		sb.append(location.getProvince());
		sb.append("\ncity:");
		sb.append(location.getCity());
		sb.append("\nDistrict:");
		sb.append(location.getDistrict());
		
		System.out.println("location_result:"+sb.toString());
		
		// Only success notifies the interface; failures retry with no callback.
		if (locationInterface!=null) {
			locationInterface.locationSuccess();
		}
	}
	
	private void locationFailed(){
		if (mLocationClient != null)
			mLocationClient.stop();
		if (hasLocatedCount < MAX_LOCATION_COUNT) {
			hasLocatedCount++;
			doLocation();
		}
	}
	
	public void stopLoaction(){
		if (mLocationClient != null) {	
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
	public void setLocationInterface(LocationInterface locationInterface) {
		this.locationInterface = locationInterface;
	}

	public interface LocationInterface{
		void locationSuccess();
	}
	

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// Stopping first prevents further periodic results while this one is handled.
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
				if (location == null) {
	    			locationFailed();
				}else{
					locationSuccess(location);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
