/*
 * A lazily created singleton holding the coordinates found by the last successful refresh, which
 * asks each enabled provider for its cached location and keeps the first one it gets; getLocation
 * joins latitude and longitude with a comma.
 */
package com.nd.log.logreport.monitor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known coordinates as "latitude,longitude"; "0.0,0.0" before any fix.
 */
public class LocationMonitor {
    private static LocationMonitor instance;

    private double latitude;
    private double longitude;

    public static synchronized LocationMonitor getInstance() {
        if (instance == null) {
            instance = new LocationMonitor();
        }
        return instance;
    }

    private LocationMonitor() {
    }

    /**
     * Takes the cached fix of any provider, when the app may read it.
     */
    public void refresh(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Providers are tried in the order LocationManager lists them; the first non-null fix
            // wins even when another provider's fix is newer.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLocation() {
        // Uses Double's string form: 39.9 and 116.4 give "39.9,116.4".
        return latitude + "," + longitude;
    }
}
