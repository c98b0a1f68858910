package com.evnevia.xindong.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Where the device was last located, as province, city and district names; null until known.
 */
public class LocationUtils {
	/**
	 * Set by locate's thread. A name the geocoder does not give stays null.
	 */
	public static String adminArea, cityName, subLocality;

	/**
	 * Reverse-geocodes the last known network location off the UI thread; without a location, a
	 * permission or a geocoder the fields stay null.
	 */
	public static void locate(final Context context) {
		// The geocoder lookup blocks, so it runs on its own thread. Each call starts a new one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the network provider's cached fix is read and no new fix is asked for,
					// so this can be null.
					Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					// Only one address is asked for, and an empty list ends in the catch below.
					Address address = addresses.get(0);
					adminArea = address.getAdminArea();
					cityName = address.getLocality();
					subLocality = address.getSubLocality();
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
