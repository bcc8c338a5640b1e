/*
 * Registers itself with LocationManager for GPS fixes and copies each fix into static fields. Any
 * code can then read the last latitude, longitude and accuracy through the static getters without
 * holding the instance. All three values read 0.0 until the first fix arrives.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks GPS for fixes and keeps the last one.
 */
public class LocationService implements LocationListener {
    /**
     * Static, so every instance writes to, and every caller reads, the same last fix.
     */
    private static double latitude, longitude, accuracy;

    public LocationService(Context context) {
    }

    public void initLocationService(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for updates at most every 1000 ms with no minimum distance. Callbacks arrive on
            // the calling thread's Looper, so this must run on a Looper thread such as the main
            // one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException e) {
            // Without location permission the request ends here, and the fields keep their
            // previous values.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
        // Accuracy is the Location's float radius widened to double.
        setAccuracy(location.getAccuracy());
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

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        LocationService.latitude = latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        LocationService.longitude = longitude;
    }

    public static double getAccuracy() {
        return accuracy;
    }

    public static void setAccuracy(double accuracy) {
        LocationService.accuracy = accuracy;
    }
}
