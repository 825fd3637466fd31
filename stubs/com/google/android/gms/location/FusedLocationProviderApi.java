// Stand-in for Google Play services location (play-services-location), which needs Play services
// on a device: the fused provider. Its last location is the newest last known fix of Android's
// LocationManager over its enabled providers (Robolectric's ShadowLocationManager can feed it).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi
{
    /** The newest cached fix, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client)
    {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true))
        {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
            {
                best = location;
            }
        }
        return best;
    }
}
