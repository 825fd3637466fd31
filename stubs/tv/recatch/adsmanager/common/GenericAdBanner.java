// Stand-in for the ads SDK (tv.recatch.adsmanager), which can't be had here: the banner
// configuration that GenericBannerView.f takes.
package tv.recatch.adsmanager.common;

public class GenericAdBanner
{
    /** The default banner. */
    public static GenericAdBanner a()
    {
        return new GenericAdBanner();
    }
}
