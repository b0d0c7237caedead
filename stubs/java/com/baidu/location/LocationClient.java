// Stand-in for the Baidu location SDK's LocationClient. start() reads the device's last known fix
// from Android's LocationManager (the newest of any provider) and its province and city from
// Geocoder, and posts one BDLocation to every registered listener on the main thread. With no fix
// the latitude and longitude are 0 and the province and city null. stop() ends delivery.
// The Geocoder is one per application, getGeocoder(context): Robolectric's geocoder shadow keeps
// its answer per instance, so a test sets the address on that instance.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private static Geocoder geocoder;
	private static Context geocoderContext;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is stored but never read: this stub always sends exactly one fix, with a province
	 * and city, for each start(). The SDK instead takes its scan span, coordinate type and whether
	 * to give an address from this option.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final BDLocation location = locate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (!started) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The Geocoder that start() asks for the province and city, one per application.
	 */
	public static Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	private BDLocation locate() {
		Location fix = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location l = manager.getLastKnownLocation(provider);
					if (l != null && (fix == null || l.getTime() > fix.getTime())) {
						fix = l;
					}
				} catch (SecurityException e) {
				}
			}
		}
		if (fix == null) {
			return new BDLocation(0, 0, null, null);
		}
		String province = null;
		String city = null;
		try {
			List<Address> addresses = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				province = addresses.get(0).getAdminArea();
				city = addresses.get(0).getLocality();
			}
		} catch (Exception e) {
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), province, city);
	}
}
