// Stand-in for the ads SDK (tv.recatch.adsmanager), which can't be had here: a full-screen ad
// that, once loaded (n), reports itself shown to its listener (f), so the app's pacing runs.
// Nothing is drawn.
package tv.recatch.adsmanager.common;

public class GenericAdInterstitial extends GenericAd
{
    /** Interstitial listener: e (failed) and f (shown) as GenericAd.a, plus i and k. */
    public abstract static class a extends GenericAd.a
    {
        public void i()
        {
        }

        public void k()
        {
        }
    }

    /** Loads the ad; the stand-in has it at once and shows it. */
    public void n()
    {
        if (listener != null)
        {
            listener.f(null);
        }
    }
}
