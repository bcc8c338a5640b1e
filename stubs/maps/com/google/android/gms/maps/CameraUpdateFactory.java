/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: it draws
 * nothing and keeps what the app gives it (markers, camera, listeners) so that it can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
