// Stand-in for the ads SDK's minified interstitial presenter (u.a.a.f.b), which can't be had
// here: it holds the current interstitial.
package u.a.a.f;

import java.lang.ref.WeakReference;

import tv.recatch.adsmanager.common.GenericAdInterstitial;

public class b
{
    public static WeakReference<GenericAdInterstitial> a;
}
