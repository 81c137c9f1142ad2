// Stand-in for AMap location 1.x's LocationManagerProxy: hands requests on to Android's LocationManager ("lbs" = network provider) and delivers AMapLocation objects to the listener; on each request a known position is delivered at once.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private LocationManager mLocationManager;
	private Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		// Each call builds a new proxy with its own listener map, so removeUpdates and destory
		// reach only listeners registered through that same object; AMap's getInstance hands back
		// one shared proxy instead.
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		final LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (mListeners.get(listener) == this) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}
		};
		mListeners.put(listener, locationListener);
		mLocationManager.requestLocationUpdates(androidProvider, minTime, minDistance, locationListener, Looper.getMainLooper());
		// 定位服务开始后很快给出一次位置：已知的位置
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Location last = mLocationManager.getLastKnownLocation(androidProvider);
				if (last != null) {
					locationListener.onLocationChanged(last);
				}
			}
		});
	}

	/** 高德的 GPS 开关：只用网络定位，无需处理 */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener locationListener = mListeners.remove(listener);
		if (locationListener != null) {
			mLocationManager.removeUpdates(locationListener);
		}
	}

	public void destory() {
		for (LocationListener locationListener : mListeners.values()) {
			mLocationManager.removeUpdates(locationListener);
		}
		mListeners.clear();
	}
}
