// Stand-in for Google Play services (play-services-base), which needs Play services on a device:
// an API a GoogleApiClient is built for (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api
{
}
