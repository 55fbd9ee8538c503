// Stand-in for Google Play services' fused location provider. With no Play services host, the
// fixes come from the device's LocationManager (GPS and network providers): the freshest last
// known fix is handed on first, then live updates, all on the main looper, until the request's
// number of updates is used up.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final int[] remaining = {request.numUpdates};
        final android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (remaining[0] <= 0) {
                    return;
                }
                if (--remaining[0] == 0) {
                    manager.removeUpdates(this);
                }
                listener.onLocationChanged(location);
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
        };
        List<String> providers = manager.getAllProviders();
        Location lastFix = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!providers.contains(provider)) {
                continue;
            }
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (lastFix == null || known.getTime() > lastFix.getTime())) {
                lastFix = known;
            }
            manager.requestLocationUpdates(provider, request.interval, 0, relay, Looper.getMainLooper());
        }
        if (lastFix != null) {
            final Location fix = lastFix;
            new Handler(Looper.getMainLooper()).post(() -> relay.onLocationChanged(fix));
        }
    }
}
