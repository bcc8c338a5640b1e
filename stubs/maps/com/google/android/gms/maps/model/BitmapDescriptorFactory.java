/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: it draws
 * nothing and keeps what the app gives it (markers, camera, listeners) so that it can be read back.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
