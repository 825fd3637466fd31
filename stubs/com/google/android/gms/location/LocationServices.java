// Stand-in for Google Play services location (play-services-location), which needs Play services
// on a device: the location API and its fused provider, which hands on to Android's
// LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices
{
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
