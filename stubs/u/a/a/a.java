// Stand-in for the ads SDK's minified AdsManager (u.a.a.a), which can't be had here: the
// ad-free flag, its log and the factory that builds the ad for an alias.
package u.a.a;

import android.content.Context;
import android.util.Log;

import tv.recatch.adsmanager.common.GenericAd;
import tv.recatch.adsmanager.common.GenericAdInterstitial;

public class a
{
    /** Ad-free mode: no ad is built. */
    public static boolean d;

    /** Logs a message of the ads manager. */
    public static void e(String message)
    {
        Log.d("AdsManager", message);
    }

    /** Builds the ad for an alias; the stand-in's only kind is the interstitial the app asks for. */
    public static GenericAd c(Context context, u.a.a.d.a host, String alias)
    {
        return new GenericAdInterstitial();
    }
}
