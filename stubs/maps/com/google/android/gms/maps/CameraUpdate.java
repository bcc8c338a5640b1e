/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: it draws
 * nothing and keeps what the app gives it (markers, camera, listeners) so that it can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
