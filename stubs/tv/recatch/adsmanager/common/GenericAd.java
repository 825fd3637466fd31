// Stand-in for the ads SDK (tv.recatch.adsmanager), which can't be had here: an ad with its
// listener, under the minified names the app calls. It makes no network call.
package tv.recatch.adsmanager.common;

import android.view.View;

public abstract class GenericAd
{
    /** Ad listener: e = the ad failed (message), f = the ad loaded / was shown (its view). */
    public abstract static class a
    {
        public void e(String message)
        {
        }

        public void f(View view)
        {
        }
    }

    protected a listener;
    protected int qValue;

    /** Sets the ad listener. */
    public void p(a listener)
    {
        this.listener = listener;
    }

    /** The app passes -1 (what the SDK does with it can't be told); the stand-in only keeps it. */
    public void q(int value)
    {
        this.qValue = value;
    }

    /** Frees the ad: it tells its listener nothing more. */
    public void destroy()
    {
        listener = null;
    }
}
