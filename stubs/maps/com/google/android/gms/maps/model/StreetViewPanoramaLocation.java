/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: it draws
 * nothing and keeps what the app gives it (markers, camera, listeners) so that it can be read back.
 */
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    /** The stand-in has no Street View imagery, so a location has no links to neighbouring panoramas. */
    public final Object[] links = null;
}
