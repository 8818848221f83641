/*
 * Stand-in for Google Maps (play-services-maps), which renders through Google Play services, a host
 * this machine lacks. It keeps only the members that the project calls, as a plain map.
 */
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
