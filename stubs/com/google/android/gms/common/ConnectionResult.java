// Stand-in for Google Play services (play-services-base), which needs Play services on a device:
// the result a failed connection hands to GoogleApiClient.OnConnectionFailedListener. The
// stand-in client never fails, so it carries nothing.
package com.google.android.gms.common;

public final class ConnectionResult
{
}
