/*
 * Tracks the device's latitude and longitude, starting from the last known GPS fix and then
 * refreshed by network-provider updates. startMonitoring must run first because it assigns the
 * LocationManager that requestUpdates and stopUpdates use. After requestUpdates, onLocationChanged
 * overwrites the shared coordinate fields, and getCoordinates formats them as one string.
 */
package com.nd.hy.android.error.log.monitor;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationMonitor implements LocationListener {

    private static LocationMonitor instance;

    private LocationManager locationManager;
    /**
     * Both coordinates stay 0.0 until a fix arrives, so getCoordinates returns "0.0,0.0" before
     * any location is known.
     */
    private double latitude = 0.00d;
    private double longitude = 0.00d;

    private LocationMonitor() {
    }

    public static LocationMonitor getInstance() {
        if (instance == null) {
            instance = new LocationMonitor();
        }
        return instance;
    }

    public void startMonitoring(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public void requestUpdates() {
        // Minimum interval of 60000 ms (one minute) and minimum distance 0, so updates are limited
        // only by time.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, this);
    }

    public void stopUpdates() {
        try {
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCoordinates() {
        return String.valueOf(latitude) + "," + String.valueOf(longitude);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
