/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: it draws
 * nothing and keeps what the app gives it (markers, camera, listeners) so that it can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private LatLng position;
    private OnStreetViewPanoramaChangeListener listener;

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        this.listener = listener;
    }

    public LatLng getPosition() {
        return position;
    }
}
