// Stand-in for AMap location 1.x's AMapLocation: a position (an android.location.Location).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
